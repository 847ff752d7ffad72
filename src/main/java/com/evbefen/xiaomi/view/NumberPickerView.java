/*
 * A minus button, a plus button and an editable number box. Each tap re-reads the typed text,
 * steps it by interval and writes it back, so the text box holds the real state and picked_count
 * only caches it. A max_number of 0 leaves the count uncapped.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evbefen.xiaomi_t.R;

public class NumberPickerView extends FrameLayout{
	ImageView count_down;
	ImageView count_up;
	EditText count_edit;
	int picked_count;
	private int max_number;
	View rootView;
	int interval=1;
	
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * Parses the current text instead of returning the cached field, so typed edits count; empty
	 * or non-numeric text gives 0.
	 */
	public int getPicked_count() {
		try{
			picked_count=Integer.parseInt(count_edit.getText().toString());
		}catch(Exception e){
			picked_count=0;
			e.printStackTrace();
		}
		return picked_count;
	}
	public int getMax_number() {
		return max_number;
	}
	public void setMax_number(int max_number) {
		this.max_number = max_number;
	}
	public void setPicked_count(int picked_count) {
		this.picked_count=picked_count;
		count_edit.setText(picked_count+"");
	}
	OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				picked_count=Integer.parseInt(count_edit.getText().toString());
			}catch(Exception e){
				picked_count=0;
				e.printStackTrace();
			}
			switch (v.getId()) {
			case R.id.count_down:
				// A value of 0 or below becomes 0. A positive value drops by interval, e.g. 3 with
				// interval 2 gives 1, and stops at 0.
				picked_count=picked_count>0? Math.max(0, picked_count-interval):0;
				break;
			case R.id.count_up:
				// max_number为0表示不限上限
				if(max_number!=0&&picked_count>=max_number){
					count_edit.setText(max_number+"");
					return;
				}else{
					picked_count=picked_count>=0? picked_count+interval:0;
				}
				break;
			default:
				break;
			}
			count_edit.setText(picked_count+"");
		}
	};
	
	public NumberPickerView(Context context,AttributeSet attrs,int defStyle) { 
	    super(context,attrs,defStyle); 
	    initView(context);
	} 
	
	public NumberPickerView(Context context,AttributeSet attrs) { 
	    super(context,attrs); 
	    initView(context);
	} 
	
	public NumberPickerView(Context context) { 
	    super(context); 
	    initView(context);
	} 
	
	private void initView(Context context){
		rootView = View.inflate(context, R.layout.view_number_picker, this);
		count_down=(ImageView) rootView.findViewById(R.id.count_down);
		count_up=(ImageView) rootView.findViewById(R.id.count_up);
		count_edit=(EditText) rootView.findViewById(R.id.count_edit);
		count_down.setOnClickListener(listener);
		count_up.setOnClickListener(listener);
		// Shows the starting count of 0, since picked_count has not been set yet.
		count_edit.setText(picked_count+"");
		
	}
}
