/*
 * Plays short clips from res/raw, one method per clip. Each call makes its own MediaPlayer on the
 * application context, so clips can overlap, and a clip that cannot be loaded is silently skipped.
 */
package com.evbefen.xiaomi.util;

import android.media.MediaPlayer;

import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

/**
 * 播放 res/raw 中的提示音
 */
public class SoundUtil {

	static void play(int resId) {
		MediaPlayer mp = MediaPlayer.create(CoreData.sharedInstance().getApplicationContext(), resId);
		// 无法解码时 create 返回 null
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing on completion frees the player once its clip has finished.
				mp.release();
			}
		});
		mp.start();
	}

	public static void playAppStartSound() {
		play(R.raw.app_start);
	}

	public static void playInviteMibi() {
		play(R.raw.invite_mibi);
	}

	public static void playMibiSound() {
		play(R.raw.mibi);
	}

	public static void playNewOrderSound() {
		play(R.raw.new_order);
	}

	public static void playSingleOrderSound() {
		play(R.raw.single_order);
	}

	public static void playOpenPushSound() {
		play(R.raw.open_push);
	}

	public static void playClosePushSound() {
		play(R.raw.close_push);
	}
}
