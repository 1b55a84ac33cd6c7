/*
 * Removes the pending status key from the default preferences. commit writes this synchronously,
 * so a later getUpdateText returns its default.
 */
package support;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.talmevan.wordstudy.Word;

/** Drops the pending progress status. */
public class WeiboUpdateCancelListener implements DialogInterface.OnClickListener {
	private Word word;

	public WeiboUpdateCancelListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(word).edit().remove("weibo_toupdatestatus").commit();
	}
}
