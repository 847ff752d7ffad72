/*
 * Click handler shared by an offer row's share and bid buttons, and the clicked view's tag must
 * hold that row's offer data. Share asks the fragment for the offer's share data. Bid sends a
 * detail request whose answer OfferDetailHttpResult handles.
 */
package com.evbefen.xiaomi_t.bargain;

import android.view.View;

import com.evbefen.xiaomi.protocol.SpecailOfferDetail;
import com.evbefen.xiaomi.protocol.SpecialOffer;
import com.evbefen.xiaomi_t.R;

class OfferItemClickListener implements View.OnClickListener {
    OfferItemClickListener(SellListActivity.SellListFragment.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SpecialOffer.OfferData offerData = (SpecialOffer.OfferData) v.getTag();
        // Views with any other id are ignored.
        switch(v.getId()) {
        case R.id.seek_cargo_share_btn:
            holder.fragment.requestShareData(offerData.getOffer_id(),false);
            break;
        case R.id.seek_cargo_bid_btn:
            requestOfferDetail(offerData.getOffer_id());
            break;
        }
    }

    private void requestOfferDetail(int offer_id) {
        SpecailOfferDetail req = new SpecailOfferDetail(offer_id);
        holder.fragment.httpRequest(req, new OfferDetailHttpResult(this));
    }

    final SellListActivity.SellListFragment.ViewHolder holder;

}
