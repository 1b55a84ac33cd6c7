package support;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.talmevan.wordstudy.Word;

/**
 * OK of the dialog shown when the TTS data check failed: opens the engine's data installer.
 */
public class VoiceCheckOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public VoiceCheckOkListener(Word word) {
		this.word = word;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		word.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}
}
