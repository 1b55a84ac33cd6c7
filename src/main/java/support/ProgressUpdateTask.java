/*
 * Sets the progress bar to DownloaderView's downloaded byte count, read at run time; this needs
 * the dialog stored by DownloadStartTask.
 */
package support;

import com.talmevan.wordstudy.DownloaderView;

public class ProgressUpdateTask implements Runnable {
	private DownloaderView view;

	public ProgressUpdateTask(DownloaderView view) {
		this.view = view;
	}

	public void run() {
		DownloaderView.getProgressDialog(view).setProgress(DownloaderView.getDownloadedBytes(view));
	}
}
