/*
 * When the DownloaderView dialog it is attached to is cancelled, for example by Back, the whole
 * DownloaderView screen finishes.
 */
package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.DownloaderView;

public class DownloadCancelListener implements DialogInterface.OnCancelListener {
	private DownloaderView view;

	public DownloadCancelListener(DownloaderView view) {
		this.view = view;
	}

	public void onCancel(DialogInterface dialog) {
		view.finish();
	}
}
