package com.evbefen.xiaomi_t.bid;

////////////////////////// message /////////////////////////////
class BidListActivity$BidListFragment$3 implements Runnable
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$3(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		// The loop stops once handler is null; until then the order status refreshes every 10
		// seconds.
		if(fragment.handler != null)
		{
			fragment.refreshOrderStatus();
			
			fragment.handler.postDelayed(fragment.refreshRun, 10 * 1000);
		}
	}
}
