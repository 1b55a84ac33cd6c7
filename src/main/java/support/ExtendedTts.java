package support;

import android.content.Context;

import com.talmevan.wordstudy.TTSGoogle;

import java.util.Locale;

/**
 * Speech through the extended engine (package com.google.tts), used when Stat.ttsFlags has bit 0.
 */
public class ExtendedTts extends TTSGoogle {
	public ExtendedTts(Context context, Locale locale) {
		super(context, locale, "com.google.tts");
	}
}
