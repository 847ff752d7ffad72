/*
 * Shows the opened red bag for the second campaign as a translucent, title-less dialog with the
 * same sparkle animation and mibi amount as the first version. It adds a second button. The amount
 * must be set through setMibi before the view is built, because init copies it into the label
 * once. Both buttons share one listener, which closes the dialog and then opens a different web
 * page in WebActivity depending on which button was tapped.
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

public class RedBagVersionTwoOpenDialog extends DialogFragment {

	TextView view_history_btn;
	TextView iphone_btn;
	ImageView animal_blingbling;
	TextView mibi_count;
	View rootView;
	/**
	 * Copied into the label during init; a later setMibi call does not change what is shown.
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
		// With no title bar and a translucent theme, only the layout's own artwork appears over
		// the screen behind it.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);       
		 rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version2_open, null);       
		 init();           
		 return rootView;     
	}
	
	private void init() {
		mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
		view_history_btn = (TextView) rootView.findViewById(R.id.view_history_btn);
		iphone_btn = (TextView) rootView.findViewById(R.id.iphone_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);
		animal_blingbling.setImageResource(R.drawable.blingbling);                            
		// This throws ClassCastException unless the blingbling resource is a frame animation.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();                                 
		animationDrawable.start();
		
		// Appending "" makes this the String overload; an int argument would be looked up as a
		// resource id.
		mibi_count.setText(mibi+"");
		view_history_btn.setOnClickListener(clickListener);
		iphone_btn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissal runs before the switch, so either button closes the dialog and then opens
			// its own page; a click from any other view would only close it.
			dismiss();
			
			switch(v.getId()){
			
			case R.id.view_history_btn:
				WebActivity.show(getActivity(), "http://live2.app.example/actweb/my2014", true);break;
			case R.id.iphone_btn:
				WebActivity.show(getActivity(), "http://live2.app.example/actweb/newyear2015", true);break;
			}
		}
	};
}
