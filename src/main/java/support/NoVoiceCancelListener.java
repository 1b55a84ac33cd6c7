package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/**
 * Cancel of the no-voice dialog: the dialog closes and the app goes on without speech.
 */
public class NoVoiceCancelListener implements DialogInterface.OnClickListener {
	public NoVoiceCancelListener(Word word) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
