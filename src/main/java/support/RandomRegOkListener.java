/*
 * Starts StudyView for a result with request code 1, distinct from the 3 and 12 Word uses for the
 * book chooser and the TTS check.
 */
package support;

import android.content.DialogInterface;
import android.content.Intent;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.Word;

/** OK of the register reminder: the study starts. */
public class RandomRegOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public RandomRegOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		word.startActivityForResult(new Intent(word, StudyView.class), 1);
	}
}
