package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/** Cancel of the reset question: nothing is cleared. */
public class ResetCancelListener implements DialogInterface.OnClickListener {
	private Word word;

	public ResetCancelListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
