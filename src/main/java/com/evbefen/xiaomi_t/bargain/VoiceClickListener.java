/*
 * Click handler that reads the offer data from the clicked view's tag and passes its voice name to
 * the holder's voice_message to download and play.
 */
package com.evbefen.xiaomi_t.bargain;

import android.view.View;

import com.evbefen.xiaomi.protocol.SpecialOffer;

class VoiceClickListener implements View.OnClickListener {
    VoiceClickListener(SellListActivity.SellListFragment.ViewHolder viewHolder) {
        holder=viewHolder;
    }

    @Override
    public void onClick(View v) {
        SpecialOffer.OfferData offerData = (SpecialOffer.OfferData) v.getTag();
        holder.voice_message.downLoad2Play(offerData.getVoice_name());
    }
    final SellListActivity.SellListFragment.ViewHolder holder;
}
