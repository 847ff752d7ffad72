/*
 * Shows the daily red-bag dialog as soon as a Redbag is constructed and reacts when that dialog
 * finishes. If the user confirmed, it opens RedbagActivity with the same data and the given id. In
 * either case it sends a local bid-finished broadcast. The constructor stores its arguments before
 * showing the dialog because the listener reads context and id later.
 */
package com.evbefen.xiaomi_t.redbag;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.ActDaily;

public class Redbag {
	
	int id = 0;
	FragmentManager manager;
	ActDaily.ActDailyData value;
	Context context;
	
	public Redbag(FragmentManager manger,ActDaily.ActDailyData value,Context context,int id) {
		this.manager = manger;
		this.context = context;
		this.value = value;
		this.id = id;
		onActDaily(value);
	}
	
	DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
		@Override
		public void OnDialogFinish(DialogBase dlg, Object obj) {
			// Only finishes carrying tag 100, the tag set in onActDaily, are handled; other
			// dialogs sharing this listener are ignored.
			if(dlg.getIntTag() == Tag_DialogID){						
				RedbagDialog dl = (RedbagDialog) dlg;
				ActDaily.ActDailyData value = (ActDaily.ActDailyData) obj;
				if(dl.isOk()){
					RedbagActivity.show(context, value,id);
				}				
				// Sent whether or not the user confirmed.
				sendBroadcast("com.evbefen.xiaomi.bid_finish");
			}				
		}
	};
	
	private static final int Tag_DialogID = 100;	
	private void onActDaily(ActDaily.ActDailyData value){
		RedbagDialog dlDialog = new RedbagDialog();	  
		dlDialog.setDailyData(value);
		dlDialog.setDialogListener(dialogListener);
		dlDialog.setIntTag(Tag_DialogID);	
		dlDialog.show(manager, "");
	}
	
	public void sendBroadcast(String action) {		
		Intent it = new Intent(action);	    
		sendBroadcast(it);
	}
	
	public void sendBroadcast(Intent it) {		
		// sendBroadcastSync runs every matching registered receiver before returning, so listeners
		// have reacted by the time OnDialogFinish ends.
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(it);
	}
}
