/*
 * Collects a bid price in a title-less translucent dialog whose title and button labels can be
 * replaced by setters called before the view is created. A confirm click parses the entered text
 * into price and dismisses only when the result is positive; any other click dismisses at once.
 * The listener runs after every click, including a rejected confirm that leaves the dialog open,
 * so callers should read getPrice() and check that it is above zero.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.R;

public class BidPriceDialog extends DialogBase{
	private String title,okStr,cancelStr;
	private EditText bidPriceEt;
	private View btnCancel;
	private TextView title_tv;
	private TextView btnOk_tv,btnCancel_tv;
	private View btnOk;
	private ViewGroup rootView;
	/**
	 * Last parsed bid: 0 until a valid confirm, and reset to 0 on empty or unparseable input.
	 */
	private float price;

	public void setTitle(String title){
		
		this.title = title;
	}
	public void setOkStr(String okStr){
		this.okStr = okStr;
	}
	public void setCancelStr(String cancelStr){
		this.cancelStr = cancelStr;
	}
	public BidPriceDialog(){

	}
	public float getPrice(){
		return price;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(R.layout.dialog_bid_price,null);
		bidPriceEt = (EditText) rootView.findViewById(R.id.dialog_bid_price_edit_price);
		btnCancel = rootView.findViewById(R.id.dialog_cancel_lay);
		title_tv = (TextView) rootView.findViewById(R.id.dialog_bid_price_tv_title);
		btnOk_tv = (TextView)rootView.findViewById(R.id.dialog_ok);
		btnCancel_tv = (TextView)rootView.findViewById(R.id.dialog_cancel);
		btnOk = rootView.findViewById(R.id.dialog_ok_lay);

		btnCancel.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		// Null or empty labels keep the text defined in the layout.
		if(!TextUtils.isEmpty(cancelStr)){
			btnCancel_tv.setText(cancelStr);
		}
		if(!TextUtils.isEmpty(title)){
			title_tv.setText(title);
		}
		if(!TextUtils.isEmpty(okStr)){
			btnOk_tv.setText(okStr);
		}
	
		
		return rootView;
	}



	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok_lay) {
				if(TextUtils.isEmpty(bidPriceEt.getText())){
					AppUtil.toast("请输入报价金额");
					price = 0.0f;
				}else{
					// Input "12.5" gives 12.5 and closes the dialog; "abc" throws and is taken as
					// 0, which the check below rejects with a toast.
					try{
					price = Float.parseFloat(bidPriceEt.getText().toString());
					}catch(Exception e){
						price = 0.0f;
					}
				}
				if(price>0.0f){
					dismiss();
				}else{
					AppUtil.toast("报价金额不能小于或等于0");
				}
			}else{
				dismiss();
			}
			// Also reached when a non-positive price kept the dialog open, so one dialog can
			// notify its listener several times.
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(BidPriceDialog.this, null);
			}

		
		}
		
	};

}
