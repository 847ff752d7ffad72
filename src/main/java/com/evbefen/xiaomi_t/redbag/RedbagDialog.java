/*
 * Shows the daily red packet as a translucent dialog with no title. Either button reports to the
 * dialog listener with the stored ActDailyData and then dismisses the dialog. setDailyData must be
 * called before a click, or the listener receives null.
 */
package com.evbefen.xiaomi_t.redbag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi_t.R;

/**
 * 每日红包：拆开或关闭都通知listener，obj为红包数据，isOk()为拆开
 */
public class RedbagDialog extends DialogBase {
	private ActDaily.ActDailyData dailyData;
	private boolean isOk;

	public void setDailyData(ActDaily.ActDailyData dailyData) {
		this.dailyData = dailyData;
	}

	public boolean isOk() {
		return isOk;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_redbag, null);
		rootView.findViewById(R.id.openred_btn).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_cancel_dialog).setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isOk is set before the listener runs so OnDialogFinish can read which button closed
			// the dialog.
			isOk = v.getId() == R.id.openred_btn;
			if (dialogListener != null)
				dialogListener.OnDialogFinish(RedbagDialog.this, dailyData);
			dismiss();
		}
	};
}
