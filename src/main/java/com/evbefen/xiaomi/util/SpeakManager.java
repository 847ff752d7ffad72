package com.evbefen.xiaomi.util;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.evbefen.xiaomi.protocol.SpecialOffer;
import com.evbefen.xiaomi_t.CoreData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads texts aloud, one after the other, through Android's TextToSpeech. Texts asked for before
 * the engine is ready wait for it. A delegate hears when its text starts and when it has ended
 * (also when it could not be spoken), on the main thread.
 */
public class SpeakManager implements TextToSpeech.OnInitListener {

	public interface SpeakDelegate {
		void speakStart();

		void speakEnd();
	}

	private static SpeakManager manager;

	public static SpeakManager defaultManager() {
		if (manager == null)
			manager = new SpeakManager();
		return manager;
	}

	/** Announces a special offer pushed to the driver. */
	public static void speakSpecialOffer(SpecialOffer.OfferData offer) {
		defaultManager().speak("有新的特价货源 " + offer.getFrom_name() + "到" + offer.getTo_name(), null);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextToSpeech tts;
	/** 0 while the engine starts, 1 ready, -1 failed. */
	private int state;
	/** Id and text of each text asked for before the engine was ready. */
	private final List<String[]> waiting = new ArrayList<String[]>();
	private final Map<String, SpeakDelegate> delegates = new HashMap<String, SpeakDelegate>();
	private int nextId;

	private SpeakManager() {
		tts = new TextToSpeech(CoreData.sharedInstance().getApplicationContext(), this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				post(id, true);
			}

			@Override
			public void onDone(String id) {
				post(id, false);
			}

			@Override
			public void onError(String id) {
				post(id, false);
			}
		});
	}

	@Override
	public void onInit(int status) {
		state = status == TextToSpeech.SUCCESS ? 1 : -1;
		if (state == 1)
			tts.setLanguage(Locale.CHINA);
		List<String[]> list = new ArrayList<String[]>(waiting);
		waiting.clear();
		for (String[] w : list)
			say(w[0], w[1]);
	}

	/** Queues text behind what is being spoken; delegate may be null. */
	public void speak(String text, SpeakDelegate delegate) {
		String id = String.valueOf(++nextId);
		if (delegate != null)
			delegates.put(id, delegate);
		if (state == 0)
			waiting.add(new String[] { id, text });
		else
			say(id, text);
	}

	private void say(String id, String text) {
		if (state != 1 || tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) != TextToSpeech.SUCCESS)
			post(id, false);
	}

	/** Tells the text's delegate, on the main thread, that it started or ended. */
	private void post(final String id, final boolean start) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SpeakDelegate d = start ? delegates.get(id) : delegates.remove(id);
				if (d == null)
					return;
				if (start)
					d.speakStart();
				else
					d.speakEnd();
			}
		});
	}
}
