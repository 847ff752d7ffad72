/*
 * Builds a plain Dialog that places three caller-supplied picker views for day, hour and minute
 * side by side, with fixed gaps, above a confirm button and an optional cancel button. The confirm
 * handler comes from the caller and is attached unchanged, so the caller must dismiss the dialog
 * itself. Cancel only dismisses. The dialog is returned without being shown.
 */
package com.evbefen.xiaomi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evbefen.xiaomi_t.R;

public class ChooseTimeDialog {
	public static Dialog createWeekDialog(View day,View hour,View minute,Context context, boolean cancelVisible,
			String titleText,boolean cancelable, final View.OnClickListener sureOnClickListener) {
		final Dialog dialog;

		final View parentView = View.inflate(context,
				R.layout.dialog_nubber_layout, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

        //数据显示编辑
        LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.view_content);
        // The empty TextViews are 15-pixel spacers. The pickers get zero width with weights 3:2:2,
        // so in a 700-pixel row, after 60 pixels of spacers, day gets about 274 pixels and hour
        // and minute about 183 each.
        ll.addView(new TextView(context),new LayoutParams(15, LayoutParams.MATCH_PARENT));
        ll.addView(day,   new LayoutParams(0,LayoutParams.WRAP_CONTENT,3.0f));
        ll.addView(new TextView(context),new LayoutParams(15, LayoutParams.MATCH_PARENT));
        ll.addView(hour,   new LayoutParams(0,LayoutParams.WRAP_CONTENT,2.0f));
        ll.addView(new TextView(context),new LayoutParams(15, LayoutParams.MATCH_PARENT));
        ll.addView(minute,   new LayoutParams(0,LayoutParams.WRAP_CONTENT,2.0f));
        ll.addView(new TextView(context),new LayoutParams(15, LayoutParams.MATCH_PARENT));
		//系统默认确定按钮
		TextView tvSure = (TextView) parentView.findViewById(R.id.dialog_ensure_button_sure);
		// Nothing here closes the dialog on confirm; the supplied listener has to call dismiss()
		// on the returned dialog.
		tvSure.setOnClickListener(sureOnClickListener);
        
		dialog = new Dialog(context, R.style.custom_dialog);

		//系统默认取消按钮
		TextView tvCancle = (TextView) parentView.findViewById(R.id.dialog_ensure_button_cancel);
		tvCancle.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
		((TextView) parentView.findViewById(R.id.dialog_title)).setText(titleText);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(cancelable);
		// The view is a square, four fifths of the screen width on each side. Multiplying before
		// dividing matters: 1080 * 4 / 5 gives 864, while 4/5 alone would be integer 0.
		dialog.setContentView(parentView, new LayoutParams(dm.widthPixels * 4/5, dm.widthPixels * 4/5));

		return dialog;

	}
}
