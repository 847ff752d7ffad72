/*
 * Shows one order's shipper and route and closes on either button. The caller sets order first and
 * reads isOk in OnDialogFinish.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi_t.R;

/**
 * 指定给我的订单：接单或拒绝，两者都通知listener，isOk()为接单
 */
public class ForMeOrderDialog extends DialogBase {
	/**
	 * Must be set before the view is created, because onCreateView reads it directly.
	 */
	public BidOrders.BidOrder order;
	private boolean isOk;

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
		// The text has two lines. For org_name A, from_name B and to_name C it shows "A", then a
		// line break, then "B → C".
		View rootView = inflater.inflate(R.layout.dialog_for_me_order, null);
		((TextView) rootView.findViewById(R.id.dialog_content_text)).setText(order.getOrg_name() + "\n"
				+ order.getFrom_name() + " → " + order.getTo_name());
		rootView.findViewById(R.id.btn_cancel_dialog).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_ok_dialog).setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isOk is set before the listener is notified, so the listener sees which button was
			// pressed.
			isOk = v.getId() == R.id.btn_ok_dialog;
			if (dialogListener != null)
				dialogListener.OnDialogFinish(ForMeOrderDialog.this, null);
			dismiss();
		}
	};
}
