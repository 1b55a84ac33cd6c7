/*
 * Builds the listing URL from the current path, study id, MAC address and device info on this
 * worker thread and passes it to DownloaderView.fetchDirectory. The outcome is posted to
 * DownloaderView's handler, which dismisses the progress dialog and then either opens the path or
 * shows the error alert.
 */
package support;

import android.app.AlertDialog;

import com.talmevan.wordstudy.DownloaderView;
import com.talmevan.wordstudy.R;

import java.net.URLEncoder;

/** Loads the book server's listing of the current path, then shows it or the error. */
public class DirectoryLoadThread extends Thread {
	private DownloaderView view;

	public DirectoryLoadThread(DownloaderView view) {
		this.view = view;
	}

	@Override
	public void run() {
		final String path = DownloaderView.getCurrentPath(view);
		// Stays false if anything throws, so every failure ends in the same alert.
		boolean loaded = false;
		try {
			String url = view.getString(R.string.str_netdb_listurl) + "?path=" + URLEncoder.encode(path, "UTF-8") + "&sid=" + URLEncoder.encode(view.studyId, "UTF-8") + "&mac=" + view.macAddress + "&dev=" + view.deviceInfo;
			loaded = DownloaderView.fetchDirectory(view, url);
		} catch (Exception e) {
		}
		final boolean ok = loaded;
		DownloaderView.getHandler(view).post(new Runnable() {
			public void run() {
				DownloaderView.getProgressDialog(view).dismiss();
				if (ok) {
					view.openPath(path);
				} else {
					new AlertDialog.Builder(view).setTitle(view.getString(R.string.str_alert)).setMessage(view.getString(R.string.books_server_error)).setPositiveButton(view.getString(R.string.str_ok), null).show();
				}
			}
		});
	}
}
