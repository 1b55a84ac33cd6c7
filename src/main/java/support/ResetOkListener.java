package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

/** OK of the reset question: clears the open book's progress and shows it. */
public class ResetOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public ResetOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		word.stat.resetStudy();
		Word.refreshWordStatus(word);
	}
}
