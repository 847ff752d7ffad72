/*
 * Prefills an EditText with the text given to setText. On confirm it lets the listener read
 * editText before the dialog is dismissed.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

/**
 * 编辑文字留言。确定时通知listener(editText仍可读)，取消只关闭
 */
public class LeaveAMessageDialog extends DialogBase {
	/**
	 * Public so the listener can read the entered text; null until onCreateView runs.
	 */
	public EditText editText;
	private String text;

	/**
	 * Takes effect only if called before the view is created, since the text is copied into
	 * editText there.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_leave_message, null);
		editText = (EditText) rootView.findViewById(R.id.title_edittext);
		editText.setText(text);
		rootView.findViewById(R.id.btn_cancel_dialog).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_ok_dialog).setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener runs before dismiss, while editText still holds the user's input.
			if (v.getId() == R.id.btn_ok_dialog && dialogListener != null)
				dialogListener.OnDialogFinish(LeaveAMessageDialog.this, null);
			dismiss();
		}
	};
}
