/*
 * Generic two-button confirm dialog with a title, main content and an optional second line. All of
 * these are set through setters that must run before the view is created, since onCreateView reads
 * them only once. Any button click records in isOk whether confirm was pressed, notifies the
 * listener and then dismisses, so the listener should call isOk() inside its callback.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

/**
 * 通用弹出对话框
 */
public class CommonDialog extends DialogBase{

	private ViewGroup rootView;

	private TextView btnCancel;
	private  TextView btnOk ;
	private TextView contentView;
	private TextView contentView2;//题目的下一行补充
	private TextView dialog_title;
	/**
	 * A CharSequence, so styled text reaches the content view unchanged.
	 */
	private CharSequence content;
	private String content2 ; 
	private String title;
	private boolean isOk;
	private String left,right;
	private boolean hideCancel;

	public void setTitle(String title){
		this.title = title;
	}
	public void setContent(CharSequence c){
		content = c;
	}
	
	public void setContent2(String c){
		content2 = c;
	}

	public void setLeft(String str){
		left = str;
	}

	public void setRight(String str){
		right = str;
	}

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
	}


	public boolean  isOk(){
		return  isOk;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.dialog_common,null);
		dialog_title = (TextView)rootView.findViewById(R.id.dialog_title);
		contentView = (TextView)rootView.findViewById(R.id.content_view);
		contentView2 = (TextView)rootView.findViewById(R.id.content_view2);
		btnCancel = (TextView)rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView)rootView.findViewById(R.id.btn_ok);
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		// A null title keeps the layout's title, while an empty string would blank it.
		if(title!=null)dialog_title.setText(title);
		contentView.setText(content);
		// An empty second line is set to GONE so it takes no space in the layout.
		if (!TextUtils.isEmpty(content2)) {
			contentView2.setText(content2);
			contentView2.setVisibility(View.VISIBLE);
		} else {
			contentView2.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(left)){
			btnCancel.setText(left);
		}

		if (!TextUtils.isEmpty(right)) {
			btnOk.setText(right);
		}
		// With cancel hidden, confirm is the only button left.
		if (hideCancel) {
			btnCancel.setVisibility(View.GONE);
		}

		return rootView;
	}



	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than btn_ok counts as a refusal.
			if (v.getId() == R.id.btn_ok) {
				isOk = true;
			}else{
				isOk = false;
			}
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(CommonDialog.this, null);
			}
			dismiss();
		}
		
	};


}
