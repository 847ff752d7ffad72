package com.evbefen.xiaomi_t.bid;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;
import com.evbefen.xiaomi.protocol.BidOrders;

//////////////////////// 接单确定 ////////////////////////////
class BidListActivity$BidListFragment$15 implements DialogBase.DialogListener  
{
	final BidListActivity.BidListFragment fragment;
	private final ForMeOrderDialog dlg;
	private final BidOrders.BidOrder order;
	
	BidListActivity$BidListFragment$15(BidListActivity.BidListFragment fragment, ForMeOrderDialog dlg, BidOrders.BidOrder order)
	{
		this.fragment = fragment;
		this.dlg = dlg;
		this.order = order;
	}

	@Override
	public void OnDialogFinish(DialogBase dialog, Object obj) 
	{
		ForMeOrderDialog dialg = (ForMeOrderDialog)dialog;
		
		// Accepting passes the dialog's order and this order's offer_id to requestBid. Declining
		// rejects the dialog's order and sends no offer id.
		if(dialg.isOk())
			fragment.requestBid(dlg.order, order.getOffer_id());
		else
			fragment.rejectOrder(dlg.order);
	}
}
