/*
 * Routes the results of both dialogs on the verification screen, using each dialog's int tag to
 * tell them apart; tags other than 0 and 1 are ignored.
 */
package com.evbefen.xiaomi_t.settings;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi_t.settings.IdentificationVerifyActivity.IdentificationVerifyFragment;

class IdentificationVerifyDialogListener implements DialogBase.DialogListener  {
	final IdentificationVerifyFragment fragment;

	IdentificationVerifyDialogListener(
			IdentificationVerifyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void OnDialogFinish(DialogBase dialog, Object obj) {
		CommonDialog dlg = (CommonDialog)dialog;
		switch(dlg.getIntTag()){
		case 0:
			if(dlg.isOk()){
				fragment.submit();
				dlg.dismiss();
			}else{
				dlg.dismiss();
			}
			break;
		// Tag 1 is the result dialog: closing it ends the activity and broadcasts the ID status
		// refresh action.
		case 1:
			dlg.dismiss();
			fragment.getActivity().finish();
			fragment.sendBroadcast("com.evbefen.xiaomi.refresh_idstatus_changed");
			break;
		}
	}
}
