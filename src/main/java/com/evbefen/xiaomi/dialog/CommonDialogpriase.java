/*
 * Three-way rating dialog: the user gives a stamp (dislike), an average rating or praise, and
 * yourPoint() returns STAMP, SOSO or PRISE for the last click. Title, content and button labels
 * come from setters that onCreateView reads once. Each click sets the rating before notifying the
 * listener and then dismisses, so the listener can read yourPoint() in its callback.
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
 * 点赞的对话框
 */
public class CommonDialogpriase extends DialogBase{

	private ViewGroup rootView;

	private TextView btnCancel;
	private  TextView btnOk ;
	private TextView contentView;
	private TextView dialog_title;
	private CharSequence content;
	private String title;
	/**
	 * Starts at 0, the same value as SOSO, before any click.
	 */
	private int yourPoint;
	/**
	 * Labels map by position: left goes to btn_stamp, center to the neutral btn_cancel, and right
	 * to btn_ok.
	 */
	private  String center,left,right;
	private boolean hideCancel;
	private  TextView btnStmap;
	
	
	/**
	 * Values returned by yourPoint().
	 */
	public static final int STAMP = -1;//踩一脚；
	public static final int SOSO = 0;//一般；
	public static final int PRISE = 1;//赞；
	

	
	public void setTitle(String title){
		this.title = title;
	}
	public void setContent(CharSequence c){
		content = c;
	}

	public void setLeft(String str){
		left = str;
	}

	public void setRight(String str){
		right = str;
	}
	public void setCenter(String center){
		this.center = center;
	}

	public void setHideCancel(boolean hideCancel) {
		this.hideCancel = hideCancel;
	}


	public int  yourPoint(){
		return  yourPoint;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.dialog_stampe,null);
		contentView = (TextView)rootView.findViewById(R.id.text_view);
		btnCancel = (TextView)rootView.findViewById(R.id.btn_cancel);
		btnOk = (TextView)rootView.findViewById(R.id.btn_ok);
		btnStmap = (TextView)rootView.findViewById(R.id.btn_stamp);
		dialog_title = (TextView)rootView.findViewById(R.id.dialog_title);
		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		btnStmap.setOnClickListener(clickListener);
		if(title!=null)dialog_title.setText(title);
		contentView.setText(content);

		if(!TextUtils.isEmpty(center)){
			btnCancel.setText(center);
		}

		if (!TextUtils.isEmpty(right)) {
			btnOk.setText(right);
		}
		
		if (!TextUtils.isEmpty(left)) {
			btnStmap.setText(left);
		}
		
		// With the neutral button hidden, only stamp and praise can be clicked, so SOSO can then
		// come only from the initial value.
		if (hideCancel) {
			btnCancel.setVisibility(View.GONE);
		}

		return rootView;
	}



	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok) {//赞
				yourPoint = PRISE;
			}else if(v.getId() == R.id.btn_stamp){//踩一脚
				yourPoint = STAMP;
			}else{
				yourPoint = SOSO;
			}
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(CommonDialogpriase.this, null);
			}
			dismiss();
		}
		
	};


}
