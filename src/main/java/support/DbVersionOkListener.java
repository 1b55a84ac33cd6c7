package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/** OK of the book version warning: no study starts. */
public class DbVersionOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public DbVersionOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
