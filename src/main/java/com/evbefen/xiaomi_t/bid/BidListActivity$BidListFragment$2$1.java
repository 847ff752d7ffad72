package com.evbefen.xiaomi_t.bid;

import android.view.View;

import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.view.PlayVoiceView;

class BidListActivity$BidListFragment$2$1 implements View.OnClickListener
{
	final BidListActivity$BidListFragment$2 outer;
	private final PlayVoiceView play_voice;
	
	BidListActivity$BidListFragment$2$1(BidListActivity$BidListFragment$2 o, PlayVoiceView play_voice)
	{
		outer = o;
		this.play_voice = play_voice;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The tag holds the BidOrder set in getView, so the clip matches the order this recycled
		// view now shows.
		BidOrders.BidOrder order = (BidOrders.BidOrder)v.getTag();
		
		play_voice.downLoad2Play(order.getVoice_name());
	}
}
