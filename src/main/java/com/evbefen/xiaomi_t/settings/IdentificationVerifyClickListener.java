/*
 * Validates the verification form on click and, only when it passes, opens a confirmation dialog
 * that hands control to the fragment's dialog listener.
 */
package com.evbefen.xiaomi_t.settings;

import android.text.TextUtils;
import android.view.View;

import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi_t.settings.IdentificationVerifyActivity.IdentificationVerifyFragment;

class IdentificationVerifyClickListener implements View.OnClickListener{
	final IdentificationVerifyFragment fragment;

	IdentificationVerifyClickListener(IdentificationVerifyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: empty name, then empty number, then
		// the format test from veriftyId; each failure shows a toast.
		if(TextUtils.isEmpty(fragment.identify_name.getText())){
			fragment.showToast("用户名为空");
		}else if(TextUtils.isEmpty(fragment.identify_numb.getText())){
			fragment.showToast("身份证号码为空");
		}else if(!fragment.veriftyId(fragment.identify_numb.getText().toString())){
			fragment.showToast("身份证号码不合法");
		}else{
			CommonDialog dialog = new CommonDialog();
			dialog.setTitle("小秘提醒您");
			// Tag 0 marks this as the confirmation step, whose ok result leads to submit.
			dialog.setIntTag(0);
			dialog.setContent("您要验证的信息如下\n姓名: "+fragment.identify_name.getText()+"\n身份证号: "+fragment.identify_numb.getText()
					+"\n本次验证需要花费40蜜币");
			dialog.setRight("我要验证");
			dialog.setLeft("取消");
			dialog.setDialogListener(fragment.dialogListener);
			dialog.show(fragment.getFragmentManager(), null);
		}
	}
}
