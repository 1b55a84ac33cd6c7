/*
 * Downloads one listing entry off the main thread: the entry at the selected index gives its file
 * and dbfile values to DownloaderView.downloadDb. Success, or the innermost cause's message, is
 * then posted to the main thread as an alert.
 */
package support;

import android.app.AlertDialog;

import com.talmevan.wordstudy.DownloaderView;
import com.talmevan.wordstudy.R;

import java.util.Map;

/** Downloads the selected book (a .zip is extracted by downloadDb), then shows the outcome. */
public class DownloadThread extends Thread {
	private DownloaderView view;

	public DownloadThread(DownloaderView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Map<String, Object> item = view.directoryItems.get(DownloaderView.getSelectedIndex(view));
		String msg;
		try {
			DownloaderView.downloadDb(view, (String) item.get("file"), (String) item.get("dbfile"));
			msg = view.getString(R.string.books_download_ok, item.get("dbfile"));
		} catch (Exception e) {
			// downloadDb wraps the cause twice
			Throwable cause = e;
			// Walks to the deepest cause, so its message reaches the user rather than a wrapper's.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			msg = view.getString(R.string.books_download_err, cause.getMessage());
		}
		final String text = msg;
		DownloaderView.getHandler(view).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(view).setTitle(view.getString(R.string.str_alert)).setMessage(text).setPositiveButton(view.getString(R.string.str_ok), null).show();
			}
		});
	}
}
