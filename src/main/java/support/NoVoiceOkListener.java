package support;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.talmevan.wordstudy.Word;

/**
 * OK of the no-voice dialog: asks the TTS engine whether its data is installed. Word's
 * onActivityResult takes the answer (request 12).
 */
public class NoVoiceOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public NoVoiceOkListener(Word word) {
		this.word = word;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		word.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), 12);
	}
}
