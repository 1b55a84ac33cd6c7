package support;

import android.media.AudioManager;

/** What Study asks of the study screen (StudyView). refreshView may be called from any thread. */
public interface StudyCallback {
	AudioManager getAudioManager();

	void refreshView();

	void speakWord();
}
