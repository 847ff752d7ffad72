package com.evbefen.xiaomi_t.bid;

import com.evbefen.xiaomi.util.FileDownloadManager;

class BidListActivity$BidListFragment$17$1 implements FileDownloadManager.DownloadListener {
	final BidListActivity$BidListFragment$17 outer;
	private final String file;

	BidListActivity$BidListFragment$17$1(BidListActivity$BidListFragment$17 o, String file) {
		outer = o;
		this.file = file;
	}

	@Override
	public void onDownloadSuccess() {
		// The clip plays from the local file it was downloaded to.
		outer.fragment.audioRecorder.playRecord(file, new BidListActivity$BidListFragment$17$1$1(this));
	}

	@Override
	public void onDownloadFailure() {
		// A failed download ends the speaking step without playing anything.
		outer.fragment.speakOver();
	}
}
