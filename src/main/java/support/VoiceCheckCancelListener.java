package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/**
 * Cancel of the dialog shown when the TTS data check failed: nothing is installed.
 */
public class VoiceCheckCancelListener implements DialogInterface.OnClickListener {
	public VoiceCheckCancelListener(Word word) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
