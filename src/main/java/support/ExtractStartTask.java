/*
 * Switches DownloaderView's existing progress dialog to the extracting phase. It sets the bar to
 * the fileSize given at construction and changes the message.
 */
package support;

import android.app.ProgressDialog;

import com.talmevan.wordstudy.DownloaderView;
import com.talmevan.wordstudy.R;

public class ExtractStartTask implements Runnable {
	private DownloaderView view;
	private int fileSize;

	public ExtractStartTask(DownloaderView view, int fileSize) {
		this.view = view;
		this.fileSize = fileSize;
	}

	public void run() {
		ProgressDialog dialog = DownloaderView.getProgressDialog(view);
		dialog.setProgress(fileSize);
		dialog.setMessage(view.getString(R.string.books_extracting));
	}
}
