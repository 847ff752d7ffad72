/*
 * Shows the unopened red bag for the second campaign as a translucent dialog that cannot be
 * cancelled, with a looping sparkle animation. Tapping the fu button closes it, plays the mibi
 * sound and opens RedBagVersionTwoOpenDialog, which receives the stored amount. The amount has to
 * be set with setMibi before the tap, because it is only read in the click handler.
 */
package com.evbefen.xiaomi_t.redbag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi_t.R;

public class RedbagVersionTwoUnopenDialog extends DialogFragment {

	TextView fu_btn;
	ImageView animal_blingbling;
	View rootView;
	/**
	 * It is never displayed here; it is forwarded unchanged to the open dialog, or stays 0 if it
	 * was never set.
	 */
	int mibi;
	
	public void setMibi(int mibi){
		this.mibi = mibi;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);       
		 rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version2, null);       
		 init();           
		 return rootView;     
	}
	
	private void init() {
		fu_btn = (TextView) rootView.findViewById(R.id.fu_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);
		animal_blingbling.setImageResource(R.drawable.blingbling);                            
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();                                 
		// The cast requires the blingbling resource to be a frame animation; otherwise init throws
		// before the button gets its listener.
		animationDrawable.start();
		
		
		
		fu_btn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			SoundUtil.playMibiSound();
			RedBagVersionTwoOpenDialog dl = new RedBagVersionTwoOpenDialog();
			dl.setMibi(mibi);
			// The open dialog joins the FragmentManager this dialog is attached to.
			dl.show(getFragmentManager(), "");
		}
	};
	
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allowing state loss lets the dialog be added even after the host has saved its state,
		// where a plain commit would throw; the dialog is then not restored with that state.
		ft.commitAllowingStateLoss();
		// Back presses and touches outside do not close the dialog, so tapping the fu button is
		// the way forward.
		setCancelable(false);
	}


}
