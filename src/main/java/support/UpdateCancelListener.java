/*
 * Button handler that only dismisses the dialog it belongs to.
 */
package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.Word;

public class UpdateCancelListener implements DialogInterface.OnClickListener {
	private Word word;

	public UpdateCancelListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
