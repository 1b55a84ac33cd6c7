/*
 * A Runnable that sets DownloaderView's progress dialog maximum to the value given at
 * construction.
 */
package support;

import com.talmevan.wordstudy.DownloaderView;

public class SetProgressMaxTask implements Runnable {
	private DownloaderView view;
	private int max;

	public SetProgressMaxTask(DownloaderView view, int max) {
		this.view = view;
		this.max = max;
	}

	public void run() {
		DownloaderView.getProgressDialog(view).setMax(max);
	}
}
