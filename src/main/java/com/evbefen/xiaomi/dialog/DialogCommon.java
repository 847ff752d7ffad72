package com.evbefen.xiaomi.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

/**
 * 通用提示框：标题(未设置则不显示)、内容、确定和取消。两个按钮(以及可取消时的返回键)都通知listener，
 * isOk()说明是哪一个
 */
public class DialogCommon extends DialogBase {
	private String title;
	private CharSequence content;
	private boolean hideCancel;
	private boolean isOk;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(CharSequence c) {
		content = c;
	}

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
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
		View rootView = inflater.inflate(R.layout.common_dialog, null);
		TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title_text);
		if (title == null)
			titleView.setVisibility(View.GONE);
		else
			titleView.setText(title);
		((TextView) rootView.findViewById(R.id.dialog_content_text)).setText(content);
		View btnCancel = rootView.findViewById(R.id.btn_cancel_dialog);
		if (hideCancel)
			btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_ok_dialog).setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isOk = v.getId() == R.id.btn_ok_dialog;
			if (dialogListener != null)
				dialogListener.OnDialogFinish(DialogCommon.this, null);
			dismiss();
		}
	};

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		isOk = false;
		if (dialogListener != null)
			dialogListener.OnDialogFinish(this, null);
	}
}
