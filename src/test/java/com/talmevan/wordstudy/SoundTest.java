package com.talmevan.wordstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.google.tts.ITTSCallback;
import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import support.ExtendedTts;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * The default shared preferences of the Robolectric application, where the test expects the
	 * app to read and write "soundvolume".
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static DictView openDict(String word) {
		return Robolectric.buildActivity(DictView.class, new Intent().putExtra("word", word)).setup().get();
	}

	@Test
	public void soundButtonPlaysTheVoiceFileAtTheSavedVolume() throws Exception {
		// A bare RIFF marker is enough here, because the shadow SoundPool records playback by path
		// without reading the audio.
		File wav = new File(Study.getWordstudyPath() + "/voice/apple.wav");
		wav.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(wav)) {
			out.write("RIFF".getBytes());
		}
		Start.startApp();
		// Volume 7 on the 0 to 10 scale is expected to reach SoundPool as a left volume of 0.7 (7
		// / 10).
		prefs().edit().putInt("soundvolume", 7).commit();
		openDict("apple").findViewById(R.id.btn_playsound).performClick();
		SoundPool pool = ReflectionHelpers.getField(Study.getInstance(), "pool");
		// The shadow pool reports a load only when told, and the playback is expected to follow
		// this load-complete notice, so the assertion has to come after it.
		shadowOf(pool).notifyPathLoaded(wav.getPath(), true);
		assertEquals(0.7f, shadowOf(pool).getPathPlaybacks(wav.getPath()).get(0).leftVolume, 0.001f);
	}

	@Test
	public void volumeKeysChangeAndSaveTheVolume() {
		Start.startApp();
		prefs().edit().putInt("soundvolume", 9).commit();
		DictView dict = openDict("apple");
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		dict.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		// 9 + 1 = 10; the fallback of 11 makes a missing key fail the assertion.
		assertEquals(10, prefs().getInt("soundvolume", 11));
		// the kept volume (at most 10) is saved, not the raw sum
		dict.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(10, prefs().getInt("soundvolume", 11));
	}

	@Test
	public void wordWithoutVoiceFileIsSpokenByTheFlaggedEngine() {
		Start.startApp();
		// With flag 3 the screen's tts field is expected to be an ExtendedTts, and with 2 anything
		// else; in both cases the word is spoken in US English.
		for (long flags : new long[] {2, 3}) {
			Stat.ttsFlags = flags;
			DictView dict = openDict("banana");
			dict.findViewById(R.id.btn_playsound).performClick();
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			assertEquals(flags == 3, ReflectionHelpers.getField(dict, "tts") instanceof ExtendedTts);
			// Speaking waits for engine initialisation, so the listener is fired by hand with
			// SUCCESS before the spoken text is checked.
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			assertEquals("banana", shadowOf(tts).getLastSpokenText());
			assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		}
	}

	@Test
	public void ttsDataCheckAnswerOfOneSetsTheVoiceFlag() {
		// Cleared so that bit 2 can only come from the data-check result below.
		Stat.voiceFlags = 0;
		Word word = Start.startApp();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult check = shadowOf(word).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(12, check.requestCode);
		// The test passes result code 1 back for request 12 and expects bit 2 of voiceFlags to be
		// set afterwards.
		shadowOf(word).receiveResult(check.intent, 1, null);
		assertEquals(2, Stat.voiceFlags & 2);
	}

	@Test
	public void callbackArrivesLocallyAndThroughTheProxyAndAWrongTokenIsRefused() throws Exception {
		List<String> heard = new ArrayList<>();
		ITTSCallback.Stub callback = new ITTSCallback.Stub() {
			public void onUtterance(String id) {
				heard.add(id);
			}
		};
		ITTSCallback local = ITTSCallback.Stub.asInterface(callback);
		// asInterface on the stub itself returns that same object, so "local" arrives by a direct
		// Java call.
		assertSame(callback, local);
		local.onUtterance("local");
		// A plain Binder that forwards every transaction has no local interface, so asInterface
		// returns a proxy and "remote" travels through a Parcel and onTransact.
		IBinder remote = new Binder() {
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return callback.transact(code, data, reply, flags);
			}
		};
		ITTSCallback.Stub.asInterface(remote).onUtterance("remote");
		assertEquals(List.of("local", "remote"), heard);

		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		// Code 1 is IBinder.FIRST_CALL_TRANSACTION. Because the token differs from the stub's
		// descriptor, the test expects the SecurityException to be written into the reply rather
		// than thrown, and onUtterance not to be called.
		data.writeInterfaceToken("com.google.tts.ITtsCallbackBeta");
		data.writeString("x");
		callback.transact(1, data, reply, 0);
		assertThrows(SecurityException.class, reply::readException);
		assertEquals(2, heard.size());
	}
}
