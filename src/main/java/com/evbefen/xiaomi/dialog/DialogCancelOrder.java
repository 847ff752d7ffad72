/*
 * Asks the user to confirm cancelling an order with two buttons. Either click notifies the
 * listener and then dismisses, and isOk() tells the listener which button was pressed. isOk is set
 * only to true and never back to false, so a reused instance keeps an earlier confirm.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

public class DialogCancelOrder extends DialogBase {
	TextView dialog_ok;
	TextView dialog_cancel;
	View rootView;

	/**
	 * False until the confirm button is clicked.
	 */
	boolean isOk;

	public boolean isOk() {
		return isOk;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_cancelorder, null);
		init();
		return rootView;
	}
	private void init(){
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_cancel  = (TextView) rootView.findViewById(R.id.dialog_cancel);
		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok) {
				isOk = true;
			} else if (v.getId() == R.id.dialog_cancel) {
				dismiss();
			}
			// Runs for both buttons, so the listener must check isOk() to tell a confirm from a
			// cancel.
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(DialogCancelOrder.this, null);
			}
			dismiss();
		}
	};
	
}
