/*
 * Opens the URL given at construction by starting an ACTION_VIEW intent from Word; the update test
 * checks this intent's data.
 */
package support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talmevan.wordstudy.Word;

public class UpdateOkListener implements DialogInterface.OnClickListener {
	private Word word;
	private String url;

	public UpdateOkListener(Word word, String url) {
		this.word = word;
		this.url = url;
	}

	public void onClick(DialogInterface dialog, int which) {
		word.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
