/*
 * Lists the dictionaries the user can choose. The built-in "dict.edb" comes first when Stat
 * reports it loaded, followed by every MDict dictionary by index. Each row shows the file name
 * plus the title unless MDict marks it a placeholder, with the HTML description reduced to text.
 * Rows go through a SimpleAdapter with the pic, item, desc and file keys. DictItemClickListener
 * receives this activity. Returning from any started activity rebuilds the list.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talmevan.dict.MDict;
import com.talmevan.wordstudy.lib.Stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.DictItemClickListener;

public class ChooseDictView extends Activity {
	Stat stat = Stat.getInstance();
	public SharedPreferences prefs;
	final int backMenuId = 0;
	ListView dictList = null;
	public List<Map<String, Object>> items;

	AdapterView.OnItemClickListener itemClickListener = new DictItemClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosedictview);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.setTitle(this.getResources().getString(R.string.choosedict_name));
		dictList = (ListView) this.findViewById(R.id.dictlist);
		loadDictList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, backMenuId, 0, this.getResources().getString(
				R.string.str_cmd_back));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case backMenuId:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadDictList();
	}

	private void loadDictList() {
		items = new ArrayList<Map<String, Object>>();
		if (stat.isLoadedDict()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("item", "dict.edb");
			map.put("desc", getString(R.string.str_dict_defaultdb));
			map.put("file", "dict.edb");
			map.put("pic", R.drawable.choosedb_file);
			items.add(map);
		}

		// Indices 0 to count minus one map onto MDict's dictionary ids, and the count is read
		// again on each pass.
		for (int i = 0; i < MDict.getDictCount(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String dictFile = MDict.getDictFileName(i);
			// Keeps the last path segment, so "a/b/c.mdx" becomes "c.mdx".
			String[] nodes = dictFile.split("/");
			if (nodes.length > 0) {
				dictFile = nodes[nodes.length - 1];
			}
			String t = MDict.getDictTitle(i);
			// A placeholder title leaves only the file name; otherwise the title follows after a
			// space.
			String dictName = MDict.isNoTitle(t) ? dictFile : (dictFile + " " + t);
			String dictDesc = MDict.getDictDesc(i);
			// Reduces the HTML description to plain text: "<br>" becomes ". ", and tags, bracketed
			// parts and entities are removed. "A<br>B [x] &amp;" becomes "A. B".
			dictDesc = dictDesc.replaceAll("\\<br\\>", ". ").replaceAll(
					"\\<.*?>", "").replaceAll("\\[.*?\\]", "").replaceAll(
					"\\[.*?\\]", "").replaceAll("&.*?;", "");
			map.put("item", dictName);
			map.put("desc", dictDesc.trim());
			// Holds the bare file name rather than the full path, matching the built-in row's
			// "dict.edb".
			map.put("file", dictFile);
			map.put("pic", R.drawable.choosedb_file);
			items.add(map);
		}

		String[] keys = { "pic", "item", "desc" };
		int[] resIds = { R.id.listitem_pic, R.id.listitem_title,
				R.id.listitem_content };
		SimpleAdapter sas = new SimpleAdapter(this, items,
				R.layout.simple_list_item_2_pic, keys, resIds);

		dictList.setAdapter(sas);
		dictList.setOnItemClickListener(itemClickListener);
	}
}
