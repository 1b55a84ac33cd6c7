/*
 * Confirm button of a DownloaderView dialog: starts the thread that
 * DownloaderView.getDownloadThread returns, so the download runs off the main thread.
 */
package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.DownloaderView;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private DownloaderView view;

	public DownloadConfirmListener(DownloaderView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		DownloaderView.getDownloadThread(view).start();
	}
}
