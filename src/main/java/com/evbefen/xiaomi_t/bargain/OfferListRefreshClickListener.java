/*
 * Click handler that, on any click, asks the fragment for the offer list again, passing false as
 * the request flag.
 */
package com.evbefen.xiaomi_t.bargain;

import android.view.View;

class OfferListRefreshClickListener implements View.OnClickListener {
    OfferListRefreshClickListener(SellListActivity.SellListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestOfferList(false);
    }

    final SellListActivity.SellListFragment fragment;
}
