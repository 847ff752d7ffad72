package com.evbefen.xiaomi_t.bid;

import java.util.Date;

class BidListActivity$BidListFragment$4 implements Runnable
{
	final BidListActivity.BidListFragment fragment;

	BidListActivity$BidListFragment$4(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		if(fragment.newCDOrders.size() > 0)
		{
			Date now = new Date();
			long ms = now.getTime();
			
			for (int i = 0; i < fragment.newCDOrders.size(); i++) 
			{
				BidListActivity.BidListFragment.CDOrder co = fragment.newCDOrders.get(i);
				if(co.startMs != 0)
				{
					// Each countdown lasts 5 seconds, so one started 1.2 s ago shows 4. An entry
					// with startMs 0 keeps its value.
					co.cdDown = 5 - (int)((ms - co.startMs) / 1000);
					if(co.cdDown <= 0)
					{
						fragment.newCDOrders.remove(i);
						// Step back after removing so the next entry is not skipped.
						i--;
					}
				}
			}
		}
		
		fragment.adapter.notifyDataSetChanged();
		
		// Ticks every 200 ms while countdowns remain.
		if(fragment.newCDOrders.size() > 0)
			fragment.cdhandler.postDelayed(fragment.cdRun, 200);
		else
			fragment.cdhandler = null;
	}
}
