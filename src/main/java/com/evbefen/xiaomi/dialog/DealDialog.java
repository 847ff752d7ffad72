/*
 * Offline deal dialog that shows a bidder name, a note and an order time the user can change
 * through a nested TimeChooseDialog. The time, bidder name and note setters must run before the
 * view is created, because init reads them only once. Tapping the time hides this dialog's content
 * and opens the picker with day, hour and minute lists. timeChooseListener then writes the picked
 * time back and shows the content again. Confirm only sets isOk and notifies the listener; it does
 * not dismiss, so the host has to close the dialog.
 */
package com.evbefen.xiaomi.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 	线下交易对话框
 * */
public class DealDialog extends DialogBase {
	TextView dialog_ok;
	TextView dialog_cancel;
	TextView dialog_time;
	TextView dialog_bidder_name;
	TextView deal_note;
	String deal_note_str;
	View rootView;

	boolean isTime;
	boolean isOk;
	String time;
	String bidder_name;//车老板实际的名字
	Dialog popDialog;
	
	public String getDeal_note_str() {
		return deal_note_str;
	}

	public void setDeal_note_str(String deal_note_str) {
		this.deal_note_str = deal_note_str;
	}

	int day_index;
	int hour_index;
	int minute_index;
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isOk() {
		return isOk;
	}

	public boolean isTime() {
		return isTime;
	}

	public String getBidder_name() {
		return bidder_name;
	}

	public void setBidder_name(String bidder_name) {
		this.bidder_name = bidder_name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_deal, null);
		init();
		return rootView;
	}
	private void init(){
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_bidder_name = (TextView)rootView.findViewById(R.id.dialog_bidder_name);
		dialog_cancel  = (TextView) rootView.findViewById(R.id.dialog_cancel);
		dialog_time = (TextView)rootView.findViewById(R.id.dialog_time);
		deal_note = (TextView)rootView.findViewById(R.id.deal_note_for_no_mesloc);
		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);
		dialog_time.setOnClickListener(listener);
		// The stored time is formatted for display by DateUtil.getOrderTime; an empty result keeps
		// the layout's placeholder text.
		String string = DateUtil.getOrderTime(time);
		if(!TextUtils.isEmpty(string))dialog_time.setText(string);
		
		if(!TextUtils.isEmpty(bidder_name))dialog_bidder_name.setText(bidder_name);
		if(!TextUtils.isEmpty(deal_note_str))deal_note.setText(deal_note_str);

	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok) {
				isOk = true;
			} else if (v.getId() == R.id.dialog_cancel) {
				dismiss();
			} else if (v.getId() == R.id.dialog_time) {
				showTimeChooseDialog();
				// Hides this dialog's content while the picker is on top. timeChooseListener shows it
				// again once the picker is dismissed.
				rootView.setVisibility(View.INVISIBLE);
			}
			// Reached for all three views, including a cancel or a time tap, so the listener must
			// check isOk() to tell a confirm apart.
			if(dialogListener!=null){
				dialogListener.OnDialogFinish(DealDialog.this, null);
			}
		}
	};

	public void showTimeChooseDialog() {

		TimeChooseDialog dlg = new TimeChooseDialog();



		// Day entries are today, tomorrow and the day after, so index 0 means today.
		List<String> dayContents = new ArrayList<String>();
		dayContents.add("今天");
		dayContents.add("明天");
		dayContents.add("后天");

		
		List<String> hourContents = new ArrayList<String>();
		// Hours 0 to 23 are padded to two digits: 7 becomes "07", and 15 stays "15".
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hourContents.add("0" + i);
			} else {
				hourContents.add(i + "");
			}
		}

		List<String> minuteContents = new ArrayList<String>();
		// Minutes go in ten-minute steps, "00" through "50", giving six entries.
		for (int i = 0; i < 6; i++) {
			minuteContents.add(i + "0");
		}

		dlg.setDayContents(dayContents);
		dlg.setHourContents(hourContents);
		dlg.setMinuteContents(minuteContents);
		dlg.setTruckTime(time);
		dlg.setDialogListener(timeChooseListener);
		// This tag must match the check in timeChooseListener.
		dlg.show(getFragmentManager(), "showTimeChooseDialog");
	}

	DialogBase.DialogListener timeChooseListener = new DialogListener() {
		
		@Override
		public void OnDialogFinish(DialogBase dialog, Object obj) {
			if("showTimeChooseDialog".equals(dialog.getTag())){
				TimeChooseDialog dlg = (TimeChooseDialog)dialog;
				// The time is taken only when the picker reports both isOk() and isDismiss;
				// otherwise the stored time is unchanged.
				if(dlg.isOk()&&dlg.isDismiss){
					setTime(dlg.getUtctime());
					dialog_time.setText(DateUtil.getOrderTime(dlg.getUtctime()));
				}
				// When the picker has closed, whether confirmed or not, this dialog's content
				// becomes visible again.
				if(dlg.isDismiss){
					rootView.setVisibility(View.VISIBLE);
				}
			}
			
		}
	};
	
}
