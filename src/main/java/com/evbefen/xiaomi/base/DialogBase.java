/*
 * Base dialog fragment that carries a DialogListener for completion and an integer tag for
 * callers. Its show override adds the dialog with a commit that tolerates state loss and makes it
 * non-cancelable.
 */
package com.evbefen.xiaomi.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogBase extends DialogFragment {
	public static interface DialogListener {
		/**
		 * 当Dialog消息完成时
		 * 
		 * @param dialog
		 * @param obj
		 */
		public void OnDialogFinish(DialogBase dialog, Object obj);
	}

	/**
	 * Caller-defined integer that tells dialogs apart inside a shared listener.
	 */
	private int intTag;

	public int getIntTag() {
		return intTag;
	}

	public void setIntTag(int intTag) {
		this.intTag = intTag;
	}

	public DialogListener dialogListener;

	public DialogListener getDialogListener() {
		return dialogListener;
	}

	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Lets show run after the activity's state is saved without throwing. setCancelable(false)
		// then stops back presses and outside taps from dismissing the dialog.
		ft.commitAllowingStateLoss();
		setCancelable(false);
	}
}
