package support;

import android.media.AudioManager;

/** A screen that plays sounds through Study (DictView). */
public interface SoundHost {
	AudioManager getAudioManager();

	void stopSound();

	void speakWord();
}
