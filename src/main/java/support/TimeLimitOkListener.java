package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/** OK of the trial time warning: no study starts. */
public class TimeLimitOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public TimeLimitOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
