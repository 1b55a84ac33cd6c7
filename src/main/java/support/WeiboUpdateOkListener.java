package support;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talmevan.wordstudy.R;
import com.talmevan.wordstudy.Word;

/** Posts the pending progress status (Word.updateXml). */
public class WeiboUpdateOkListener implements DialogInterface.OnClickListener {
	private Word word;

	public WeiboUpdateOkListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			word.updateChecker.sendUpdate(word.updateXml);
		} catch (Exception e) {
			Toast.makeText(word, word.getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
		}
	}
}
