/*
 * Shows the unopened red bag as a non-cancelable translucent dialog with a sparkle animation.
 * Tapping the fu button dismisses it, plays the mibi sound and shows RedBagVersionOneOpenDialog
 * with the same amount. The caller sets the amount through setMibi before show; the dialog does
 * not display it and only forwards it on the tap.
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

public class RedbagVersionOneUnopenDialog extends DialogFragment {

	TextView fu_btn;
	ImageView animal_blingbling;
	View rootView;
	/**
	 * Passed unchanged to the open dialog; it stays 0 if setMibi is never called.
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
		 rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version1, null);       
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
			RedBagVersionOneOpenDialog dl = new RedBagVersionOneOpenDialog();
			dl.setMibi(mibi);
			// The open dialog is added to the same FragmentManager this dialog is attached to.
			dl.show(getFragmentManager(), "");
		}
	};
	
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// commitAllowingStateLoss avoids the exception a plain commit throws once the host has
		// saved its state; the cost is that this dialog is not restored with that state.
		ft.commitAllowingStateLoss();
		// The back key and outside touches no longer dismiss the dialog, so the user has to tap
		// the fu button to continue.
		setCancelable(false);
	}


}
