/*
 * Robolectric tests of DictView with two kinds of dictionary: a built-in one written as dict.edb
 * with the book helper, and the test.mdx and test.mdd pair copied from test resources. Each test
 * starts the app, opens DictView from Word's menu, types into the search field and reads back the
 * HTML last loaded into the WebView. The tests cover lookups, nearest-keyword suggestions, entry
 * and sound links, choosing a dictionary, and falling back when the chosen file is gone.
 */
package com.talmevan.wordstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevan.dict.MDict;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictTest {
	@Before
	public void copyMdict() throws Exception {
		File dir = new File(Study.getWordstudyPath());
		dir.mkdirs();
		for (String name : new String[] { "test.mdx", "test.mdd" })
			Files.copy(getClass().getResourceAsStream("/mdict/" + name), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		// Called after the copy, so the dictionary list is rebuilt from the files now present.
		MDict.refreshDictList();
	}

	private static void makeDictEdb() {
		SQLiteDatabase db = BooksTest.edb(new File(Study.getWordstudyPath(), "dict.edb"), "dict");
		// One word row with id 1 and an empty rel; the newline in the meaning and the two-line
		// sample test how the page renders them.
		db.execSQL("INSERT INTO words VALUES(1,?,?,?,?,'')", new Object[] { "hello", "hə'ləʊ",
				"int. a greeting\nn. a call", "Say hello to him.\n向他问好。" });
		db.close();
	}

	// Word's menu item "dict" (the fourth) starts DictView.
	private static DictView openDict(Word word) {
		((ListView) word.findViewById(R.id.cmdlist)).performItemClick(null, 3, 3);
		// Builds DictView from the exact intent that Word started.
		return Robolectric.buildActivity(DictView.class, shadowOf(word).getNextStartedActivity()).setup().get();
	}

	private static String page(DictView dv) {
		// The page is whatever was last passed to loadDataWithBaseURL, so reading it right after a
		// search gives that search's result.
		return shadowOf((WebView) dv.findViewById(R.id.html)).getLastLoadDataWithBaseURL().data;
	}

	private static String search(DictView dv, String word) {
		dv.wordInput.setText(word);
		dv.findViewById(R.id.btn_search).performClick();
		return page(dv);
	}

	@Test
	public void builtInDictionaryLooksUpWords() throws Exception {
		makeDictEdb();
		DictView dv = openDict(Start.startApp());
		String page = search(dv, "hello");
		// The meaning's newline becomes <br/>, and the searched word in the sample is wrapped in
		// bold blue, with the second sample line following the list item.
		assertTrue(page, page.contains("hə'ləʊ</font>"));
		assertTrue(page, page.contains("int. a greeting<br/>n. a call"));
		assertTrue(page, page.contains("<li>Say <strong><font color=\"blue\">hello</font></strong> to him.</li>向他问好。"));
		page = search(dv, "nothere");
		// An unknown word gives the default not-found text formatted with that word.
		assertTrue(page, page.contains(String.format(dv.getString(R.string.str_dict_notfound_default), "nothere")));
	}

	@Test
	public void mdictShowsEntriesAndNearestKeywords() throws Exception {
		Word word = Start.startApp();
		// The preference is set before DictView opens, so the view starts on test.mdx.
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("lastusedict", "test.mdx").commit();
		DictView dv = openDict(word);
		String ws = Study.getWordstudyPath();
		String page = search(dv, "apple");
		assertTrue(page, page.contains("<b><font color=\"green\">apple</font></b><i>a round fruit <img src=\"file://"
				+ ws + "/temp/img/dot.png\"></i>"));
		// Bytes 1 to 3 must read PNG, which shows the image was written as real image data.
		assertEquals("PNG", new String(Files.readAllBytes(new File(ws, "temp/img/dot.png").toPath()), 1, 3, "US-ASCII"));
		assertTrue(search(dv, "alias").contains("a round fruit"));
		page = search(dv, "fig");
		// Other image references keep their own spelling after the temp/ prefix, including
		// backslashes and a leading $.
		assertTrue(page, page.contains("<img src=\"file://" + ws + "/temp/\\img\\dot.png\"> <img src=\"file://" + ws + "/temp/$dot.png\">"));

		page = search(dv, "coconut");
		assertTrue(page, page.contains(String.format(dv.getString(R.string.str_dict_notfound), "coconut")));
		assertTrue(page, page.contains("<b> 1. </b> <a href=\"entry://date\">date</a>"));
		assertFalse(page, page.contains("entry://cherry"));
		WebView web = dv.findViewById(R.id.html);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "entry://date");
		assertTrue(page(dv).contains("a sweet brown fruit"));

		File wav = new File(ws, "voice/cat.wav");
		wav.getParentFile().mkdirs();
		wav.createNewFile();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sound://\\cat.spx");
		// pool is Study's private SoundPool, read by reflection.
		SoundPool pool = ReflectionHelpers.getField(Study.getInstance(), "pool");
		shadowOf(pool).notifyPathLoaded(wav.getPath(), true);
		assertTrue(shadowOf(pool).wasPathPlayed(wav.getPath()));
	}

	@Test
	public void chosenDictionaryIsUsed() throws Exception {
		makeDictEdb();
		DictView dv = openDict(Start.startApp());
		TextView label = dv.findViewById(R.id.dictfile);
		assertTrue(label.getText().toString().contains("dict.edb"));

		// Menu item 0 opens ChooseDictView, which lists the built-in file first and test.mdx
		// second with its title and description.
		shadowOf(dv).clickMenuItem(0);
		Intent choose = shadowOf(dv).getNextStartedActivity();
		ChooseDictView cv = Robolectric.buildActivity(ChooseDictView.class, choose).setup().get();
		assertEquals("dict.edb", cv.items.get(0).get("file"));
		assertEquals("test.mdx Fruit Test", cv.items.get(1).get("item"));
		assertEquals("Fruits for the tests", cv.items.get(1).get("desc"));
		((ListView) cv.findViewById(R.id.dictlist)).performItemClick(null, 1, 1);
		assertTrue(cv.isFinishing());

		// The chooser's own result code goes back to DictView, which must then show test.mdx's
		// name and description and search in it.
		shadowOf(dv).receiveResult(choose, shadowOf(cv).getResultCode(), null);
		assertTrue(label.getText().toString(), label.getText().toString().contains("test.mdx"));
		assertTrue(label.getText().toString().contains("Fruit Test"));
		assertTrue(page(dv).contains("<b>Fruits</b> for the tests"));
		assertTrue(search(dv, "pear").contains("a pear-shaped fruit"));
	}

	@Test
	public void refreshAfterTheChosenLastDictionaryIsRemoved() throws Exception {
		makeDictEdb();
		// A copy named zz.mdx is chosen and then deleted; the refresh from menu item 1 must fall
		// back to dict.edb.
		File last = new File(Study.getWordstudyPath(), "zz.mdx");
		Files.copy(new File(Study.getWordstudyPath(), "test.mdx").toPath(), last.toPath());
		MDict.refreshDictList();
		Word word = Start.startApp();
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("lastusedict", "zz.mdx").commit();
		DictView dv = openDict(word);
		TextView label = dv.findViewById(R.id.dictfile);
		assertTrue(label.getText().toString().contains("zz.mdx"));
		last.delete();
		shadowOf(dv).clickMenuItem(1);
		assertTrue(label.getText().toString(), label.getText().toString().contains("dict.edb"));
		assertTrue(search(dv, "hello").contains("int. a greeting"));
	}
}
