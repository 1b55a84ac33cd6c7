/*
 * Closes whatever progress dialog DownloaderView holds when run, not the one present at
 * construction.
 */
package support;

import com.talmevan.wordstudy.DownloaderView;

public class DismissDialogTask implements Runnable {
	private DownloaderView view;

	public DismissDialogTask(DownloaderView view) {
		this.view = view;
	}

	public void run() {
		DownloaderView.getProgressDialog(view).dismiss();
	}
}
