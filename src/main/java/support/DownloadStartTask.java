/*
 * Shows a horizontal progress dialog with the downloading message and stores it in DownloaderView.
 * ProgressUpdateTask, ExtractStartTask and DismissDialogTask read it from there later.
 */
package support;

import android.app.ProgressDialog;

import com.talmevan.wordstudy.DownloaderView;
import com.talmevan.wordstudy.R;

public class DownloadStartTask implements Runnable {
	private DownloaderView view;

	public DownloadStartTask(DownloaderView view) {
		this.view = view;
	}

	public void run() {
		ProgressDialog dialog = new ProgressDialog(view);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(view.getString(R.string.books_downloading));
		dialog.show();
		DownloaderView.setProgressDialog(view, dialog);
	}
}
