/*
 * Callback for the offer-list request. On success it hands the list data to the fragment and then
 * shows the fragment's content.
 */
package com.evbefen.xiaomi_t.bargain;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.SpecialOffer;

class OfferListHttpResult implements FragmentBase.OnHttpResult {
    OfferListHttpResult(SellListActivity.SellListFragment sellListFragment) {
        this.fragment=sellListFragment;
    }

    @Override
    public void OnHttpSuccess(int statusCode, Object result) {
        SpecialOffer.SpecialOfferData data = (SpecialOffer.SpecialOfferData) result;
        fragment.onOfferList(data);
        fragment.showMe();
    }

    @Override
    public void OnHttpFailure(int statusCode, String errMsg) {
        fragment.showToast(errMsg);
        // The error screen appears only when nothing is loaded, so an already filled list stays
        // visible after the toast.
        if(fragment.adapter.getCount() == 0){
            fragment.showNetDataError();
        }
 
    }

    final SellListActivity.SellListFragment fragment;
}
