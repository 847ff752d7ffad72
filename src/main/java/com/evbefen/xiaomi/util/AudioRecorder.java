package com.evbefen.xiaomi.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi_t.URLAddress;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * Records a voice note (AMR) into the voice folder, plays voice files and uploads the note. A
 * recording stops by itself after MAX_SECONDS.
 */
public class AudioRecorder {

	public interface OnRecordResult {
		void onSuccess(int statusCode, Object data);

		void onFailure(int statusCode, Object data);
	}

	static final int MAX_SECONDS = 60;
	/** Recordings shorter than this many milliseconds are dropped. */
	static final int MIN_MILLIS = 1000;

	private final Context context;
	private String path;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private long startTime;
	private long recodeTime;
	private boolean overMaxTime;
	private boolean noPermission;
	private final Handler handler = new Handler();
	private final Runnable maxTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (recorder != null) {
				release();
				recodeTime = MAX_SECONDS;
				overMaxTime = true;
			}
		}
	};

	public AudioRecorder(Context context) {
		this.context = context;
	}

	/** The recording goes to the voice file of this name. */
	public void setPath(String name) {
		path = FileUtil.voiceFileName(name);
	}

	public void startRecord() {
		deleteOldFile();
		recodeTime = 0;
		overMaxTime = false;
		noPermission = false;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
			handler.postDelayed(maxTimeRunnable, MAX_SECONDS * 1000L);
		} catch (Exception e) {
			// the microphone is refused or busy
			e.printStackTrace();
			noPermission = true;
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Ends the recording. False when none was made or it was too short (the file is then deleted);
	 * true when it had already stopped at the time limit.
	 */
	public boolean stopRecord() {
		handler.removeCallbacks(maxTimeRunnable);
		if (recorder == null)
			return recodeTime > 0;
		long millis = SystemClock.elapsedRealtime() - startTime;
		boolean ok = release() && millis >= MIN_MILLIS;
		recodeTime = ok ? Math.round(millis / 1000.0) : 0;
		if (!ok)
			deleteOldFile();
		return ok;
	}

	private boolean release() {
		boolean ok = true;
		try {
			recorder.stop();
		} catch (Exception e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		return ok;
	}

	/** Seconds recorded. */
	public long getRecodeTime() {
		return recodeTime;
	}

	public boolean isOverMaxTime() {
		return overMaxTime;
	}

	public void setOverMaxTime(boolean overMaxTime) {
		this.overMaxTime = overMaxTime;
	}

	/** True when the microphone could not be used. */
	public boolean isNoPermission() {
		return noPermission;
	}

	public void deleteOldFile() {
		FileUtil.deleteFilename(path);
	}

	/**
	 * Plays the file, stopping what this recorder played before. The listener (may be null) hears
	 * when it ends, or at once when the file cannot be played.
	 */
	public void playRecord(String file, final MediaPlayer.OnCompletionListener l) {
		stopPlay();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (player == mp)
					stopPlay();
				if (l != null)
					l.onCompletion(p);
			}
		});
		try {
			mp.setDataSource(file);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
			if (l != null)
				l.onCompletion(mp);
		}
	}

	public void stopPlay() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
	}

	/** Uploads the recording; success hands on the name the server stored it under. */
	public void upLoadAudio(final OnRecordResult result) {
		if (HttpClient.postSound(context, URLAddress.onServer("https://api.example") + URLAddress.UpSound, path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				result.onSuccess(statusCode, AppUtil.bytesToString(body, getCharset()));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				result.onFailure(statusCode, AppUtil.bytesToString(body, getCharset()));
			}
		}) == null)
			result.onFailure(0, null);
	}
}
