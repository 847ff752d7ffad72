/*
 * Shows the opened red bag as a borderless translucent dialog. It plays a looping sparkle frame
 * animation, shows the mibi amount given by the caller, and offers a history button. The amount
 * must be passed through setMibi before show, because init reads the field only once, when the
 * view is built. Tapping the history button dismisses the dialog and opens the history page in
 * WebActivity.
 */
package com.evbefen.xiaomi_t.redbag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;

public class RedBagVersionOneOpenDialog extends DialogFragment {

	TextView view_history_btn;
	ImageView animal_blingbling;
	TextView mibi_count;
	View rootView;
	/**
	 * Amount shown in mibi_count; it stays 0 if setMibi is never called.
	 */
	int mibi;
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	public void setMibi(int mibi){
		this.mibi = mibi;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no title bar and a translucent theme, the layout's own artwork shows over the
		// screen behind it.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);       
		 rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version1_open, null);       
		 init();           
		 return rootView;     
	}
	
	private void init() {
		mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
		view_history_btn = (TextView) rootView.findViewById(R.id.view_history_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);
		animal_blingbling.setImageResource(R.drawable.blingbling);                            
		// The cast only succeeds if the blingbling drawable is a frame animation; start() then
		// begins cycling its frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();                                 
		animationDrawable.start();
		
		// Concatenation turns the int into a String; passing the bare int would call the setText
		// overload that treats it as a string resource id.
		mibi_count.setText(mibi+"");
		view_history_btn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			WebActivity.show(getActivity(), "http://live2.app.example/actweb/my2014", true);
		}
	};
}
