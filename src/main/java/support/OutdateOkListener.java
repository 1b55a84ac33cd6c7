package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

public class OutdateOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public OutdateOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		// this build has expired: close the app
		word.finish();
	}
}
