package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/** OK of the trial learn-count warning: no study starts. */
public class LearnLimitOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public LearnLimitOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
