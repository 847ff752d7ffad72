/*
 * Periodic timer that refreshes the remaining-time display of the offer rows currently on screen
 * in the fragment's list. On each tick it reads the current time once. It then walks from the
 * first to the last visible position and gives each row's ViewHolder the offer's end time minus
 * now, along with the position.
 */
package com.evbefen.xiaomi_t.bargain;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.evbefen.xiaomi.protocol.SpecialOffer;

import java.util.Date;

class OfferCountDownTimer extends CountDownTimer {
    OfferCountDownTimer(SellListActivity.SellListFragment fragment, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment=fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.v("sxf","ontimer");
        long now=new Date().getTime();
        int firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        int lastVisiblePosition = fragment.listView.getLastVisiblePosition();
        // The adapter count bound stops the loop when the visible range reaches past the adapter's
        // items.
        for(int i =firstVisiblePosition;i<=lastVisiblePosition && i<fragment.adapter.getCount();i++) {
            SpecialOffer.OfferData item = fragment.adapter.getItem(i);
            // child views are indexed relative to the first visible position
            View row = fragment.listView.getChildAt(i - firstVisiblePosition);
            SellListActivity.SellListFragment.ViewHolder vh = (SellListActivity.SellListFragment.ViewHolder)row.getTag();
            // Rows whose tag holds no ViewHolder are skipped.
            if(vh!=null) { 
               vh.setTimeRemain(item.getEnd_time().getTime()-now, i); 
           }
        }
    }

    @Override
    public void onFinish() {
    }
    final SellListActivity.SellListFragment fragment;

}
