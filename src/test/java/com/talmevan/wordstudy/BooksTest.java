/*
 * Robolectric tests for choosing and downloading word books. They write small SQLite book files
 * with edb and book, drive ChooseDBView and DownloaderView by clicking list rows and dialog
 * buttons, and follow each screen change by building the next activity from the intent just
 * started. downloadBooks serves files from StandInServer.booksDir, so its files must be in place
 * before the app opens the download screen.
 */
package com.talmevan.wordstudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {
	/** A new .edb file (the format of DESIGN.md) named name, open for the test to add rows. */
	static SQLiteDatabase edb(File f, String name) {
		// The folder is created first because openOrCreateDatabase cannot create a file in a
		// missing directory.
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		db.execSQL("CREATE TABLE info(key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE words(id INTEGER PRIMARY KEY, word TEXT, voice TEXT, mean TEXT, sample TEXT, rel TEXT)");
		// Each book gets the three info rows name, lang and ver; the caller adds words and must
		// close the returned database.
		for (String[] kv : new String[][] { { "name", name }, { "lang", "en" }, { "ver", "1" } })
			db.execSQL("INSERT INTO info VALUES(?,?)", kv);
		return db;
	}

	/**
	 * Example: book(f, "Alpha", 3) stores the words Alpha1 to Alpha3 with meanings m1 to m3,
	 * leaving the other word columns null.
	 */
	static void book(File f, String name, int words) {
		SQLiteDatabase db = edb(f, name);
		for (int i = 1; i <= words; i++)
			db.execSQL("INSERT INTO words(word, mean) VALUES(?,?)", new Object[] { name + i, "m" + i });
		db.close();
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Fails unless the last started activity is cls, then builds and fully sets up that
		// activity from the same intent, so its extras arrive.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Clicks the first row whose title contains the text. */
	static void click(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (((Map<?, ?>) list.getItemAtPosition(i)).get("item").toString().contains(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		fail(text + " not in " + Start.screen(a));
	}

	@Test
	public void chooseBookFromFolder() {
		String root = Study.getWordstudyPath();
		book(new File(root, "usr_alpha.edb"), "Alpha", 3);
		book(new File(root, "usr_more/usr_beta.edb"), "Beta", 4);
		Word word = Start.startApp();
		MainTest.clickMenu(word, "choosedb");
		ChooseDBView choose = follow(word, ChooseDBView.class);
		String screen = Start.screen(choose);
		// The top folder lists alpha.edb with its summary, while the subfolder appears only as a
		// "* more - " entry that hides its book until it is opened.
		assertTrue(screen, screen.contains("alpha.edb") && screen.contains(choose.stat.getDBSummary(root + "/usr_alpha.edb")));
		assertTrue(screen, screen.contains("* more - ") && !screen.contains("beta.edb"));
		// Menu item 0 asks first; ChooseDBView starts DownloaderView only after OK.
		shadowOf(choose).clickMenuItem(0);
		MainTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(DownloaderView.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		click(choose, R.id.studydblist, "more");
		click(choose, R.id.studydblist, "beta.edb");
		assertTrue(choose.isFinishing());
		// The stored path is relative to the wordstudy root and starts with a slash.
		assertEquals("/usr_more/usr_beta.edb", PreferenceManager.getDefaultSharedPreferences(word).getString("lastopendb", ""));
		// Even with a cancelled result, Word must reopen the chosen book and show its name.
		shadowOf(word).receiveResult(new Intent(word, ChooseDBView.class), Activity.RESULT_CANCELED, null);
		assertTrue(Start.screen(word).contains("Beta"));
	}

	@Test
	public void downloadBooks() throws Exception {
		File server = Files.createTempDirectory("books").toFile();
		StandInServer.booksDir = server;
		book(new File(server, "usr_gamma.edb"), "Gamma", 5);
		// delta.edb is only a source: its bytes go into the zip under a new name and the plain
		// file is deleted, so Delta can arrive only by unpacking.
		File delta = new File(server, "delta.edb");
		book(delta, "Delta", 2);
		new File(server, "Extra").mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server, "Extra/usr_pack.zip")))) {
			zip.putNextEntry(new ZipEntry("usr_delta.edb"));
			zip.write(Files.readAllBytes(delta.toPath()));
		}
		delta.delete();
		Word word = Start.startApp();
		MainTest.clickMenu(word, "choosedb");
		ChooseDBView choose = follow(word, ChooseDBView.class);
		click(choose, R.id.studydblist, choose.getString(R.string.str_db_moredb));
		DownloaderView down = follow(choose, DownloaderView.class);
		ListView list = (ListView) down.findViewById(R.id.downloader_list);
		// The list fills from a background load, so the test waits before reading it.
		Start.waitFor(() -> list.getCount() > 0);
		String screen = Start.screen(down);
		assertTrue(screen, screen.contains("Gamma  Items(5)") && screen.contains("Extra >>"));

		download(down, "usr_gamma.edb");
		assertTrue(new File(Study.getWordstudyPath(), "usr_gamma.edb").length() > 4096);
		click(down, R.id.downloader_list, "Extra");
		Start.waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0).toString().contains("Directory <<"));
		download(down, "usr_pack.zip");
		// The zip is unpacked into its entry and not kept itself.
		assertTrue(new File(Study.getWordstudyPath(), "usr_delta.edb").exists());
		assertFalse(new File(Study.getWordstudyPath(), "usr_pack.zip").exists());
		// Back returns from Extra to the top folder; gamma now exists locally, so downloading it
		// again must be refused with a message.
		down.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		download(down, "usr_gamma.edb");
		assertTrue(Start.screen(down), Start.screen(down).contains("DB file already exist!"));

		// A second Back at the top level closes the downloader.
		down.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(down.isFinishing());
		shadowOf(choose).receiveResult(new Intent(choose, DownloaderView.class), Activity.RESULT_CANCELED, null);
		screen = Start.screen(choose);
		assertTrue(screen, screen.contains("gamma.edb") && screen.contains("delta.edb"));
	}

	static void download(DownloaderView down, String file) throws Exception {
		// After joining the download thread for up to ten seconds, the helper also waits for the
		// progress dialog to close, so callers see the finished screen.
		click(down, R.id.downloader_list, file);
		MainTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		DownloaderView.getDownloadThread(down).join(10000);
		Start.waitFor(() -> !DownloaderView.getProgressDialog(down).isShowing());
	}
}
