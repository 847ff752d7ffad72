/*
 * Callback for the offer-detail request sent by OfferItemClickListener. On success it casts the
 * result to detail data and opens the detail activity from the fragment's activity. On failure it
 * shows the error message as a toast.
 */
package com.evbefen.xiaomi_t.bargain;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.SpecailOfferDetail;

class OfferDetailHttpResult implements FragmentBase.OnHttpResult {
    OfferDetailHttpResult(OfferItemClickListener offerItemClickListener) {
        this.listener=offerItemClickListener;
    }

    @Override
    public void OnHttpSuccess(int statusCode, Object result) {
        SpecailOfferDetail.OfferDetailData detailData = (SpecailOfferDetail.OfferDetailData) result;
        OfferDetialActivity.show(listener.holder.fragment.getActivity(), detailData);
    }

    @Override
    public void OnHttpFailure(int statusCode, String errMsg) {
        listener.holder.fragment.showToast(errMsg);
    }

    final OfferItemClickListener listener;

}
