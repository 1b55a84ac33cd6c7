/*
 * OK button paired with ExitCancelListener: closes the Word activity itself rather than just the
 * dialog.
 */
package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

public class ExitOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public ExitOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Word.onDestroy saves the statistics (Stat.deinit)
		word.finish();
	}
}
