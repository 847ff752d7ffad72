/*
 * Shows a single notice dialog through the given FragmentManager that asks the user to confirm
 * phone location by SMS; nothing is shown if the context or the manager is null.
 */
package com.evbefen.xiaomi.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 申请基站定位成功后，提示用户按运营商短信确认开通
 */
public class OpenLocateDialogUtils {
	private Context context;
	private FragmentManager manager;

	public OpenLocateDialogUtils(Context context, FragmentManager manager) {
		this.context = context;
		this.manager = manager;
	}

	public void showOpenLocateDialog() {
		if (context == null || manager == null)
			return;
		DialogCommon dlg = new DialogCommon();
		dlg.setTitle("小秘提示您");
		dlg.setContent("已为您申请开通手机定位，请留意运营商发来的短信，并按短信提示回复确认开通");
		dlg.setHideCancel(true);
		dlg.show(manager, "");
	}
}
