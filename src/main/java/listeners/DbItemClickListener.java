/*
 * Handles a tap on a ChooseDBView row. An empty path opens the downloader, and a directory path
 * reloads the list there. Any other path becomes the study book, then the screen closes.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talmevan.wordstudy.ChooseDBView;
import com.talmevan.wordstudy.DownloaderView;

import java.io.File;

public class DbItemClickListener implements AdapterView.OnItemClickListener {
	private ChooseDBView view;

	public DbItemClickListener(ChooseDBView view) {
		this.view = view;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String file = (String) view.items.get(position).get("file");
		if (file.length() == 0) {
			// "more books"
			view.startActivityForResult(new Intent(view, DownloaderView.class), 1);
		} else if (new File(file).isDirectory()) {
			// a folder or a back item
			view.loadDbList(file);
		} else {
			view.stat.setStudy(file);
			// Drops the first rootPath.length() characters, so the path must start with rootPath
			// to be stored relative to it.
			view.prefs.edit().putString("lastopendb", file.substring(view.rootPath.length())).commit();
			ChooseDBView.refreshStats(view);
			view.finish();
		}
	}
}
