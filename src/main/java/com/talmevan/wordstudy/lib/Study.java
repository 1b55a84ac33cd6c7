package com.talmevan.wordstudy.lib;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.talmevan.wordstudy.StudyView;

import support.SoundHost;
import support.StudyCallback;

/**
 * The study session: word status 0 question, 1 answer after "know", 2 answer after "don't know";
 * the keys and buttons; the pronunciation sound. Stat keeps the book and the figures.
 */
public class Study {
	/** Button keys: the four choices in the choosing types, else know/ok/next, don't know/wrong, voice, samples. */
	public static final int keyOne = 49, keyThree = 50, keyFour = 51, keyFive = 52;
	public static final int keyToday = 97, keyForever = 57, keyVoice = 118;

	private static Study instance;

	public Activity activity;
	public SoundHost host;
	/** Playback volume 0..10. */
	public int soundVolume = 5;

	private StudyCallback callback;
	private Stat stat = Stat.getInstance();
	private int status, autoSound, recall;
	private boolean showRel, showSample;
	private SoundPool pool;
	private int sampleId, streamId;

	public static Study getInstance() {
		if (instance == null)
			instance = new Study();
		return instance;
	}

	public static String getWordstudyPath() {
		return Environment.getExternalStorageDirectory() + "/wordstudy";
	}

	public void attach(SoundHost soundHost) {
		host = soundHost;
	}

	public void setCallback(StudyCallback studyCallback) {
		callback = studyCallback;
	}

	public void BeginSession(int type) {
		stat.beginSession(type);
		next();
	}

	/** Saves the progress and time, then closes the study screen. */
	public void EndSession() {
		StopSound();
		stat.endSession();
		status = 0;
		if (activity != null)
			activity.finish();
	}

	private void refresh() {
		if (callback != null)
			callback.refreshView();
	}

	private void next() {
		stat.nextWord();
		status = 0;
		showRel = showSample = false;
		// the listening types (5 to 9) hide the word: their question is its sound
		if ((autoSound == 1 || (stat.getSessionType() & 0xf) >= 5) && stat.hasWord())
			voice();
		refresh();
	}

	private void show(int wordStatus) {
		status = wordStatus;
		if (autoSound == 2)
			voice();
		refresh();
	}

	public void WordKnow(boolean known) {
		if (status != 0 || !stat.hasWord())
			return;
		if (!known)
			stat.answer(false);
		if (known && recall == 1) {
			stat.answer(true);
			next();
		} else
			show(known ? 1 : 2);
	}

	/** A choice: in a study it shows the answer; in a test a right one goes on, a wrong one stops when set so. */
	private void choose(int pos) {
		boolean right = pos == stat.getWordShowPos();
		if (!stat.isTestMode()) {
			WordKnow(right);
			return;
		}
		stat.answer(right);
		if (!right && activity instanceof StudyView && ((StudyView) activity).stopOnFail)
			show(2);
		else
			next();
	}

	public void DealKeyPress(int key) {
		if (key == keyVoice) {
			voice();
			return;
		}
		if (!stat.hasWord())
			return;
		if (key == keyToday || key == keyForever) {
			if (status == 0)
				return;
			if (status == 1)
				stat.answer(true);
			stat.remember(key == keyForever);
			next();
		} else if (status == 0) {
			if (stat.isChooseType() && key >= keyOne && key <= keyFive)
				choose(key - keyOne);
			else if (key == keyOne)
				WordKnow(true);
			else if (key == keyThree)
				WordKnow(false);
			else if (key == keyFour)
				voice();
		} else if (key == keyOne || key == keyThree && status == 1) {
			if (status == 1)
				stat.answer(key == keyOne);
			next();
		} else if (key == keyThree) {
			voice();
		} else if (key == keyFour) {
			showRel = !showRel;
			showSample = false;
			refresh();
		} else if (key == keyFive) {
			showSample = !showSample;
			showRel = false;
			refresh();
		}
	}

	public int getWordStatus() {
		return status;
	}

	public boolean isShowAns() {
		return status != 0;
	}

	public boolean isShowRel() {
		return showRel;
	}

	public boolean isShowSample() {
		return showSample;
	}

	/** True when the session has no word to show. */
	public boolean isShowStatus() {
		return !stat.hasWord();
	}

	/** 1: a known word goes on to the next one without showing the answer. */
	public long getRecallStudy() {
		return recall;
	}

	public void setRecallStudy(int mode) {
		recall = mode;
	}

	/** 0 off, 1 on the question, 2 on the answer. */
	public void setAutoSound(int mode) {
		autoSound = mode;
	}

	/**
	 * The word's pronunciation file when the library has it, else speech, posted so that it comes after the study
	 * screen's setup, which begins the session before it makes its speech engine.
	 */
	private void voice() {
		StopSound();
		stat.PlaySound(stat.getStudyWord());
		if (stat.soundFile != null)
			PlaySound();
		else if (callback != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.speakWord();
				}
			});
	}

	/** Plays the file Stat.PlaySound queued; without one the attached host speaks its word. */
	public void PlaySound() {
		String file = stat.soundFile;
		stat.soundFile = null;
		if (file == null) {
			if (host != null)
				host.speakWord();
			return;
		}
		if (pool == null) {
			pool = new SoundPool.Builder().setMaxStreams(1).build();
			pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool p, int id, int result) {
					float v = soundVolume / 10f;
					if (result == 0 && id == sampleId)
						streamId = p.play(id, v, v, 1, 0, 1f);
				}
			});
		}
		sampleId = pool.load(file, 1);
	}

	public void StopSound() {
		if (pool == null)
			return;
		if (streamId != 0)
			pool.stop(streamId);
		if (sampleId != 0)
			pool.unload(sampleId);
		streamId = sampleId = 0;
	}

	public void stopPlayback() {
		StopSound();
		stat.soundFile = null;
	}

	/** Keeps v within 0..10; with apply the playing sound takes the new volume. */
	public void setSoundVolume(int v, boolean apply) {
		soundVolume = Math.max(0, Math.min(10, v));
		if (apply && pool != null && streamId != 0)
			pool.setVolume(streamId, soundVolume / 10f, soundVolume / 10f);
	}
}
