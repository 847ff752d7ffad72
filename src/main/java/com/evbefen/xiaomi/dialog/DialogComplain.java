/*
 * Complaint dialog that lists reasons as tappable rows, one selectable at a time and marked with a
 * check image, plus cancel and confirm buttons. The caller reads isOk and getComplainReason in its
 * listener.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

/**
 * 选一个投诉原因。投诉(须已选)和取消都通知listener，isOk()为投诉
 */
public class DialogComplain extends DialogBase {
	private ArrayList<String> reasons = new ArrayList<String>();
	private ViewGroup list;
	private int selected = -1;
	private boolean isOk;

	/**
	 * Must be set before the view is created, since onCreateView builds one row per entry.
	 */
	public void setReasons(ArrayList<String> reasons) {
		this.reasons = reasons;
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Valid only after a row has been selected; after a confirm one always has been, because
	 * confirming without a choice is refused.
	 */
	public String getComplainReason() {
		return reasons.get(selected);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_complain, null);
		list = (ViewGroup) rootView.findViewById(R.id.param_reason);
		for (int i = 0; i < reasons.size(); i++) {
			View cell = inflater.inflate(R.layout.cell_reason, list, false);
			((TextView) cell.findViewById(R.id.cell_reason_text)).setText(reasons.get(i));
			// The row's index is stored as its tag, and the click listener uses the tag to tell
			// rows from buttons.
			cell.setTag(i);
			cell.setOnClickListener(clickListener);
			list.addView(cell);
		}
		rootView.findViewById(R.id.btn_cancel_dialog).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_ok_dialog).setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tagged views are rows. Tapping row 2 sets selected to 2 and shows the check image
			// only on list child 2, which matches the row index as long as the rows are the list's
			// only children.
			if (v.getTag() != null) {
				selected = (Integer) v.getTag();
				for (int i = 0; i < list.getChildCount(); i++)
					list.getChildAt(i).findViewById(R.id.cell_reason_img)
							.setVisibility(i == selected ? View.VISIBLE : View.INVISIBLE);
				return;
			}
			isOk = v.getId() == R.id.btn_ok_dialog;
			// Confirming with nothing selected only shows a toast and leaves the dialog open, so
			// the listener is not told.
			if (isOk && selected < 0) {
				AppUtil.toast("请选择投诉原因");
				return;
			}
			if (dialogListener != null)
				dialogListener.OnDialogFinish(DialogComplain.this, null);
			dismiss();
		}
	};
}
