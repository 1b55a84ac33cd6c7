package support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talmevan.wordstudy.Word;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Word's start-up work: opens the last book, then refreshes the main screen and shows the
 * no-voice and outdated dialogs when they apply.
 */
public class StartupThread extends Thread {
	private Word word;

	public StartupThread(Word word) {
		this.word = word;
	}

	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(word);
		Word.prepareStudyFile(word, prefs.getString("lastopendb", ""));
		final boolean outdated = isOutdated();
		word.runOnUiThread(new Runnable() {
			public void run() {
				word.progressDialog.dismiss();
				Word.refreshWordStatus(word);
				if (!word.voiceReady) {
					word.dialogBuilder.show();
				}
				if (outdated) {
					word.alertBuilder.show();
				}
			}
		});
	}

	// the update answer's expire flag; any failure counts as not outdated
	private boolean isOutdated() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(word.updateCheckUrl()).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String expire = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream()).getDocumentElement().getAttribute("expire");
			return expire.equals(String.valueOf(word.checkFlagOn));
		} catch (Exception e) {
			return false;
		}
	}
}
