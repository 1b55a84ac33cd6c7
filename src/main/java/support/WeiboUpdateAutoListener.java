package support;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.talmevan.wordstudy.Word;

/** Posts progress automatically from now on (weibo_updatemode "2"), starting with the pending status. */
public class WeiboUpdateAutoListener implements DialogInterface.OnClickListener {
	private Word word;

	public WeiboUpdateAutoListener(Word word) {
		this.word = word;
	}

	public void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("weibo_updatemode", "2").commit();
		new WeiboUpdateOkListener(word).onClick(dialog, which);
	}
}
