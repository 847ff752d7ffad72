/*
 * Shows a translucent, title-less prompt asking whether to reach an appointment with the truck
 * given through setTruck_number, and reports only a confirm click to the listener. The truck
 * number must be set before onCreateView runs, because the sentence is built once there; if it is
 * never set, Java string concatenation puts the word "null" into the text. Both buttons dismiss
 * the dialog.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

public class AgreementDialog extends  DialogBase{

	private ViewGroup rootView;

	private TextView btnCancel;
	private  TextView  btnOk ;
	private TextView textView;
	private String truck_number;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.dialog_agreement,null);
		btnCancel = (TextView)rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView)rootView.findViewById(R.id.btn_ok);
		textView= (TextView)rootView.findViewById(R.id.text_view);
		// The truck number is read only here, so calling setTruck_number after the view exists
		// does not change the shown text.
		textView.setText("是否与车辆"+truck_number+"达成预约？");
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		return rootView;
	}



	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A cancel click skips the listener, so the caller gets no callback and only sees the
			// dialog close.
			if (v.getId() == R.id.btn_ok) {
				if(dialogListener!=null){
					dialogListener.OnDialogFinish(AgreementDialog.this, null);
				}
			}
			dismiss();
		}
		
	};


	public String getTruck_number() {
		return truck_number;
	}

	public void setTruck_number(String truck_number) {
		this.truck_number = truck_number;
	}

}
