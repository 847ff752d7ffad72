package com.evbefen.xiaomi_t.bid;

import android.text.TextUtils;

import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi_t.URLAddress;

class BidListActivity$BidListFragment$17 implements SpeakManager.SpeakDelegate {
	final BidListActivity.BidListFragment fragment;

	BidListActivity$BidListFragment$17(BidListActivity.BidListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void speakStart() {
	}

	// 有语音，就播放，播放完了之后，执行speakOver
	@Override
	public void speakEnd() {
		// speakOrder must be non-null here. An order without a voice name skips the download and
		// finishes at once.
		if (!TextUtils.isEmpty(fragment.speakOrder.getVoice_name())) {
			String url = URLAddress.onServer("http://m.voice.example/soundrecord/") + fragment.speakOrder.getVoice_name();
			// The local file name and the URL come from the same voice name.
			String file = FileUtil.voiceFileName(fragment.speakOrder.getVoice_name());
			FileDownloadManager.defaultManager().downloadFile(url, file, new BidListActivity$BidListFragment$17$1(this, file));
		} else
			fragment.speakOver();
	}
}
