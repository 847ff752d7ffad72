package com.evbefen.xiaomi_t.bid;

import android.media.MediaPlayer;

class BidListActivity$BidListFragment$17$1$1 implements MediaPlayer.OnCompletionListener {
	final BidListActivity$BidListFragment$17$1 outer;

	BidListActivity$BidListFragment$17$1$1(BidListActivity$BidListFragment$17$1 o) {
		outer = o;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the voice clip finishes playing, the fragment is told speaking is over.
		outer.outer.fragment.speakOver();
	}
}
