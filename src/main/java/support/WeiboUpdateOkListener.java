/*
 * Passes Word.weiboStatus to weiboHelper.sendUpdate, which on success also removes the stored
 * pending status. Any exception shows the error toast instead and leaves the stored status in
 * place.
 */
package support;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talmevan.wordstudy.R;
import com.talmevan.wordstudy.Word;

/** Posts the pending progress status (Word.weiboStatus). */
public class WeiboUpdateOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public WeiboUpdateOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			word.weiboHelper.sendUpdate(word.weiboStatus);
		} catch (Exception e) {
			Toast.makeText(word, word.getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
		}
	}
}
