/*
 * Shows study databases found under Study's root path and lets the user move through its "usr_"
 * subfolders. loadDbList rebuilds items as maps with pic, item, desc and file keys and binds them
 * to the list through a SimpleAdapter. DbItemClickListener is given this activity. Outside the
 * root, two back rows lead to the root and to the parent. At the root, a last row with an empty
 * file offers more databases from the net. The header text shows Stat's book name, word counts and
 * learned time. Returning from any started activity reloads the root list.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.NetDbConfirmListener;
import listeners.DbItemClickListener;
import listeners.NetDbCancelListener;

public class ChooseDBView extends Activity {
	/**
	 * The shared Stat instance supplies the header numbers and each database's summary.
	 */
	public Stat stat = Stat.getInstance();
	public SharedPreferences prefs;
	public ProgressDialog progressDialog = null;
	public String currentPath = null;
	ListView dbList = null;
	public String rootPath = Study.getWordstudyPath();
	public List<Map<String, Object>> items;

	/**
	 * Kept final so the ids can serve as case labels in onOptionsItemSelected.
	 */
	final int netDbMenuId = 0;
	final int backMenuId = 1;

	/**
	 * Created once, with this activity, when the object is constructed.
	 */
	AdapterView.OnItemClickListener itemClickListener = new DbItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choosedbview);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		this.setTitle(this.getResources().getString(R.string.choosedb_name));

		dbList = (ListView) this.findViewById(R.id.studydblist);
		loadDbList(rootPath);

		updateStatsText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, netDbMenuId, 0, this.getResources().getString(
				R.string.str_cmd_netdb));
		menu.add(0, backMenuId, 1, this.getResources().getString(
				R.string.str_cmd_back));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case netDbMenuId:
			showNetDbDialog();
			break;
		case backMenuId:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Every result, whatever its request code, reloads the root list rather than the folder last
	 * shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.loadDbList(rootPath);
	}

	/**
	 * 更新统计显示
	 */
	public static void refreshStats(ChooseDBView dbView) {
		dbView.updateStatsText();
	}

	/**
	 * 更新统计显示
	 */
	private void updateStatsText() {
		TextView tv = (TextView) findViewById(R.id.hello);
		tv.setSingleLine(true);
		StringBuilder sb = new StringBuilder();
		String statBookName = stat.getStudyBookName();
		sb.append(statBookName).append(" ");
		sb.append(this.getResources().getString(
				R.string.words,
				stat.getTotalIntroducedWords(), stat.getBookWords())).append(" ");
		// The learned-time total is split into quotient and remainder by 60, so 135 is shown
		// through the format as 2 and 15.
		sb.append(this.getResources().getString(
				R.string.usetime,
				stat.getTotalLearnedTime() / 60, stat.getTotalLearnedTime() % 60));
		tv.setText(sb.toString());
	}

	public final void loadDbList(String dir) {
		items = new ArrayList<Map<String, Object>>();
		File root = new File(dir);
		// If the path cannot be created or is a file, isDirectory fails and an empty list is still
		// bound.
		if (!root.exists())
			root.mkdirs();
		if (root.isDirectory()) {
			File[] children = root.listFiles();

			// back
			if (!dir.equals(rootPath)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item", this.getResources().getString(
						R.string.str_backto)
						+ "/");
				map.put("desc", new String("Directory <<"));
				map.put("file", rootPath);
				map.put("pic", R.drawable.choosedb_backroot);
				items.add(map);

				map = new HashMap<String, Object>();
				map.put("item", this.getResources().getString(
						R.string.str_backto)
						+ "/");
				map.put("desc", new String("Directory <<"));
				map.put("file", root.getParent());
				map.put("pic", R.drawable.choosedb_back);
				items.add(map);
			}

			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				// folder
				if (child.getName().startsWith("usr_")) {
					if (child.isDirectory()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("item", child.getName().substring(4));
						map.put("desc", new String("Directory >>"));
						map.put("file", child.getPath());
						map.put("pic", R.drawable.choosedb_folder);
						items.add(map);
					}
					// file
					else if (child.isFile() && child.getName().endsWith(".edb")) {
						String summary = stat.getDBSummary(child.getPath());
						// A summary of "0" hides the database from the list.
						if (!summary.equals("0")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(
									"item",
									child.getName().substring(4)
											+ " "
											+ String.valueOf(child.length() / 1024)
											+ "KB");
							map.put("desc", summary);
							map.put("file", child.getPath());
							map.put("pic", R.drawable.choosedb_file);
							items.add(map);
						}
					}
				}
			}

			// more dbs
			if (dir.equals(rootPath)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item",
						this.getResources().getString(R.string.str_db_moredb));
				map.put("desc",
						this.getResources().getString(R.string.str_db_netdb));
				// The empty file value sets this row apart from real entries.
				map.put("file", "");
				map.put("pic", R.drawable.choosedb_web);
				items.add(map);
			}
		}
		// Keys and view ids pair up by position: pic to the icon, item to the title, desc to the
		// content.
		String[] keys = { "pic", "item", "desc" };
		int[] resIds = { R.id.listitem_pic, R.id.listitem_title,
				R.id.listitem_content };
		SimpleAdapter sas = new SimpleAdapter(this, items,
				R.layout.simple_list_item_2_pic, keys, resIds);

		dbList.setAdapter(sas);
		dbList.setOnItemClickListener(itemClickListener);
	}

	public final void showNetDbDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(this.getResources().getDrawable(R.drawable.icon));
		builder.setTitle(this.getResources().getString(
				R.string.str_db_netdb_title));
		builder.setMessage(this.getResources().getString(
				R.string.str_db_netdb_message));

		builder.setPositiveButton(this.getResources().getString(
				R.string.str_ok), new NetDbConfirmListener(this));
		builder.setNegativeButton(this.getResources().getString(
				R.string.str_cancel), new NetDbCancelListener(this));
		builder.show();
	}
}
