/*
 * Confirm button of a ChooseDBView dialog: opens DownloaderView for a result under request code 1,
 * the same code DbItemClickListener uses for its empty-path row.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.talmevan.wordstudy.ChooseDBView;
import com.talmevan.wordstudy.DownloaderView;

public class NetDbConfirmListener implements DialogInterface.OnClickListener {
	private ChooseDBView view;

	public NetDbConfirmListener(ChooseDBView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		view.startActivityForResult(new Intent(view, DownloaderView.class), 1);
	}
}
