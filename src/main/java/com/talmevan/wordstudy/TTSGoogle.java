package com.talmevan.wordstudy;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import support.TtsEngine;

/**
 * Speech through android.speech.tts.TextToSpeech; loaded by name from StudyView and DictView
 * when Stat.ttsFlags has bit 1 only.
 */
public class TTSGoogle implements TtsEngine, TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	private Locale locale;
	/** Set by onInit; what is asked before it waits in pending. */
	private boolean ready;
	private String pending;

	// A null engine is the platform's default engine.
	protected TTSGoogle(Context context, Locale locale, String engine) {
		this.locale = locale;
		tts = new TextToSpeech(context, this, engine);
	}

	public static TtsEngine getGoogleTTS(Context context, Locale locale) {
		return new TTSGoogle(context, locale, null);
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS)
			return;
		tts.setLanguage(locale);
		ready = true;
		if (pending != null)
			speak(pending);
	}

	@Override
	public void speak(String word) {
		if (!ready)
			pending = word;
		else
			tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
	}

	@Override
	public void shutdown() {
		tts.shutdown();
	}
}
