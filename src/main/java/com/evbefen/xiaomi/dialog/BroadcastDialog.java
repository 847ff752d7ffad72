/*
 * Shows a full-screen broadcast panel with the title bar hidden and a semi-transparent dark
 * background, hosting BroadcastFragment as its content. The dialog passes its own fragmentListener
 * to the fragment before loading it. When the fragment's cancel image is tapped, that listener
 * notifies the dialog's listener and then dismisses.
 */
package com.evbefen.xiaomi.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi_t.R;

/**
 * 全屏的“广播”Dialog
 *
 */
public class BroadcastDialog extends DialogFullScreen {
	public static class BroadcastFragment extends FragmentBase{

		ImageView imageView;//取消按钮

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_broadcast);
			init();
			// The colour string is ARGB, so this is black at alpha 0xb3, about 70% opaque, letting
			// the screen below show through.
			rootView.setBackgroundColor(Color.parseColor("#b3000000"));
			return rootView;
		}

		void init(){		
			imageView = (ImageView)rootView.findViewById(R.id.cancel);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If no listener has been attached, the tap does nothing and the dialog stays
					// open.
					if (fragmentListener != null) {
						fragmentListener.OnFragmentSubmit(BroadcastFragment.this);
					}
				}
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		titleGroup.setVisibility(View.GONE);
		rootView.setBackgroundColor(Color.parseColor("#b3000000"));
		fg = new BroadcastFragment();
		// Must be assigned before loadFragment so the fragment's click handler already has a
		// listener to call.
		fg.fragmentListener = fragmentListener;
		loadFragment(fg);
		return rootView;
	}
	
	BroadcastFragment fg;
	FragmentBase.FragmentListener fragmentListener = new FragmentBase.FragmentListener() {
		
		@Override
		public void OnFragmentSubmit(FragmentBase frag) {
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(BroadcastDialog.this, null);
			}
			dismiss();
		}
		
	};

}
