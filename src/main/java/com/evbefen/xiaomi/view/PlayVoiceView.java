/*
 * A voice-message button that plays a local recording, or downloads one and then plays it. While
 * it plays, it runs a frame animation and counts down the remaining seconds once a second. Both
 * play methods toggle: a tap during playback goes to stopStatus, which stops the sound and
 * animation and restores the total-duration text. The two paths share the isAnimaling flag, the
 * handler's ticker and the AudioRecorder. Call setVoice_duration before playing so the countdown
 * starts from the right value.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbefen.xiaomi.util.AudioRecorder;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.URLAddress;

public class PlayVoiceView extends FrameLayout {
	AnimationDrawable animationDrawable;
	ImageView play_animal;
	int voice_duration;
	int countDown;
	boolean isAnimaling=false;
	ProgressBar progress_bar;
	TextView voice_text;
	AudioRecorder recorder;
	Handler handler=new Handler();
	// 每秒刷新一次剩余秒数，倒计时结束后恢复显示总时长
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Reposting first keeps the tick going, and initTimeText removes that pending post to
			// end it. With a duration of 3 the text shows 3s, 2s, 1s and 0s, then resets to 3s on
			// the fifth tick.
			handler.postDelayed(runnable, 1000);
			if (countDown>=0) {
				voice_text.setText(countDown+"s");
				--countDown;
			}else {
				initTimeText();
			}
		}
	};
	public int getVoice_duration() {
		return voice_duration;
	}

	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
		voice_text.setText(voice_duration+"s");
	}

	public PlayVoiceView(Context context,AttributeSet attrs,int defStyleAttr) 
	{ 
	    super(context,attrs,defStyleAttr); 
	    initView(context);
	} 
	
	public PlayVoiceView(Context context,AttributeSet attrs) { 
	    super(context,attrs); 
	    initView(context);
	} 
	
	public PlayVoiceView(Context context) { 
	    super(context); 
	    initView(context);
	} 
	
	void initView(Context context){
		View convertView=LayoutInflater.from(context).inflate(R.layout.play_voice_btn, this);
		play_animal=(ImageView) convertView.findViewById(R.id.animal_play);
		progress_bar=(ProgressBar) convertView.findViewById(R.id.progress_bar);
		voice_text=(TextView) convertView.findViewById(R.id.voice_duration);
		recorder=new AudioRecorder(context);
	}
	
	/**
	 * Shared end of the countdown: restores the total length and cancels any queued tick.
	 */
	private void initTimeText(){
		voice_text.setText(voice_duration+"s");
		handler.removeCallbacks(runnable);
	}
	
	
	public void playVoice(){
		// Resetting the image also gives a fresh animation drawable, which is stored in the field
		// so stopStatus can stop it.
		countDown=voice_duration;
		play_animal.setImageResource(R.drawable.play_audio);
		animationDrawable = (AnimationDrawable)play_animal.getDrawable();
		if (isAnimaling) {
			stopStatus();
		}else{
			// Plays the file named by FileUtil.voiceFileName("voice"). When playback ends, the
			// listener returns the view to its idle state.
			recorder.playRecord(FileUtil.voiceFileName("voice"), new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopStatus();
				}
			});
		
		animationDrawable.start();
		handler.post(runnable);
		isAnimaling=true;
		}

	}
	public void downLoad2Play(final String voice_name){
		// A tap while the clip downloads changes nothing; the download plays it once.
		if (progress_bar.getVisibility() == View.VISIBLE)
			return;
		countDown=voice_duration;
		play_animal.setImageResource(R.drawable.play_audio);
		final AnimationDrawable animationDrawable = (AnimationDrawable)play_animal.getDrawable();
		if (isAnimaling) {
			stopStatus();
			hideloading();
		}else{
			// The download target and the playback source share one local path, so the clip plays
			// from where it was saved.
			String url=URLAddress.onServer("http://files.example/soundrecord/")+voice_name;
			final String file=FileUtil.voiceFileName(voice_name);
			showLoading();
			FileDownloadManager.defaultManager().downloadFile(url, file, new FileDownloadManager.DownloadListener()
			{
				@Override
				public void onDownloadSuccess()
				{
					hideloading();
					recorder.playRecord(file, new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopStatus();
							hideloading();
						}
					});
				
					animationDrawable.start();
					handler.post(runnable);
					isAnimaling=true;
				}
				
				@Override
				public void onDownloadFailure()
				{
					// A failed download resets the text and shows the icon again, so the next tap
					// can retry.
					stopStatus();
					hideloading();
				}
			});
		}

		
	}
	
	protected void hideloading()
	{
		progress_bar.setVisibility(View.GONE);
		play_animal.setVisibility(View.VISIBLE);
	}

	private void showLoading()
	{
		progress_bar.setVisibility(View.VISIBLE);
		play_animal.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the playing flag first so the next tap starts playback again, then shows the idle
	 * icon.
	 */
	private void stopStatus()
	{
		isAnimaling=false;
		if (animationDrawable!=null){
			animationDrawable.stop();
		}
		if (recorder!=null){
			recorder.stopPlay();
		}
		play_animal.setImageResource(R.drawable.icon_audio3);
		initTimeText();
	}
}
