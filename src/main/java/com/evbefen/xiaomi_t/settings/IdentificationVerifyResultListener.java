/*
 * Handles the server reply to the verification request: success updates the cached coin count and
 * shows the server's message in a tag 1 dialog, while failure shows the error text as a toast.
 */
package com.evbefen.xiaomi_t.settings;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.protocol.IdentifyVerify;
import com.evbefen.xiaomi_t.settings.IdentificationVerifyActivity.IdentificationVerifyFragment;

class IdentificationVerifyResultListener implements FragmentBase.OnHttpResult{
	final IdentificationVerifyFragment fragment;

	IdentificationVerifyResultListener(IdentificationVerifyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) {
		// Deducts the 40 coins the confirmation dialog announced from the locally cached profile,
		// e.g. 100 becomes 60.
		fragment.coreData.getProfileData().setMibi_count(fragment.coreData.getProfileData().getMibi_count()-40);
		IdentifyVerify.IdentifyVerifyData identifyVerifyData = (IdentifyVerify.IdentifyVerifyData) data;
		CommonDialog dialog = new CommonDialog();
		dialog.setTitle("小秘提醒您");
		dialog.setIntTag(1);
		dialog.setContent(identifyVerifyData.getMessage());
		dialog.setRight("确定");
		dialog.setHideCancel(true);
		dialog.setDialogListener(fragment.dialogListener);
		dialog.show(fragment.getFragmentManager(), null);
	}

	@Override
	public void OnHttpFailure(int statusCode, String content) {
		fragment.showToast(content);
	}

}
