/*
 * Drives StudyView sessions end to end on a small book. start builds usr_t.edb with five fully
 * filled words plus optional extra ones, points "lastopendb" at it and launches the app through
 * Start.startApp. open picks a menu entry on Word and builds the StudyView from the intent Word
 * started. The tests then press answer buttons, keys and menu items, and check the word shown,
 * Study's word status, the counters on screen, progress saved after Back, the trial limit, paging
 * through a whole book, the word menu actions, and the effect of display settings and the
 * countdown. click and menu idle the main looper after each action, so posted work has run before
 * the assertions.
 */
package com.talmevan.wordstudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	/** Starts the app with usr_t.edb (five words, then more) as the last book, answers counted so far; no countdown. */
	static Word start(long answers, boolean stopOnFail, String... more) {
		// BooksTest.edb creates the book named T, which the title later shows as "T 2/5 words".
		// Each row gets a voice, a meaning, a two-line sample and a related word that the tests
		// read back, for example "apples" for apple.
		SQLiteDatabase db = BooksTest.edb(new File(Study.getWordstudyPath(), "usr_t.edb"), "T");
		for (String w : new String[] { "apple", "book", "cat", "dog", "egg" })
			db.execSQL("INSERT INTO words(word, voice, mean, sample, rel) VALUES(?, ?, ?, ?, ?)",
					new Object[] { w, "[" + w + "]", "mean of " + w, "a " + w + "\none " + w, w + "s" });
		// Extra words get only a meaning, so any book of 5 + n words can be built; the whole-book
		// test adds 18 to make 23.
		for (String w : more)
			db.execSQL("INSERT INTO words(word, mean) VALUES(?, ?)", new Object[] { w, "mean of " + w });
		db.close();
		// The book path is kept with a leading slash under the study folder. autocountdown is off
		// so that no timer moves a question on unless a test turns it back on. triallearnnum seeds
		// the answers already counted.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lastopendb", "/usr_t.edb").putBoolean("choosefailstop", stopOnFail)
				.putBoolean("autocountdown", false).putLong("triallearnnum", answers).commit();
		return Start.startApp();
	}

	/** Menu item id, past the random register reminder if it comes, to the StudyView Word started. */
	static StudyView open(Word word, String id) {
		MainTest.clickMenu(word, id);
		Intent intent = shadowOf(word).getNextStartedActivity();
		// A missing intent means the register reminder came up first; confirming it is expected to
		// start the study.
		if (intent == null) {
			MainTest.ok(ShadowAlertDialog.getLatestAlertDialog());
			intent = shadowOf(word).getNextStartedActivity();
		}
		assertNotNull("no study started", intent);
		// setup runs the activity through create, start and resume, and idling the looper then
		// lets the first word reach the screen before it is read.
		StudyView view = Robolectric.buildActivity(StudyView.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return view;
	}

	static void menu(StudyView view, int id) {
		shadowOf(view).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void studyKnowAndDontKnowThenBackSavesAndResetClears() {
		Word word = start(0, false);
		StudyView view = open(word, "study");
		assertEquals("apple", view.wordView.getText().toString());
		assertEquals(word.getString(R.string.str_btn1_know), view.btnOne.getText().toString());
		// While the answer is hidden, btnOne reads "know"; pressing it sets status 1 and shows the
		// meaning, and btnFour then opens the related-words panel.
		click(view.btnOne);
		assertEquals(1, view.study.getWordStatus());
		assertEquals("mean of apple", view.meanView.getText().toString());
		click(view.btnFour);
		assertEquals(View.VISIBLE, view.relScroll.getVisibility());
		assertEquals("apples", view.relView.getText().toString());
		// A second btnOne goes on to book, and apple now counts as New 1.
		click(view.btnOne);
		assertEquals("book", view.wordView.getText().toString());
		assertTrue(view.hintStatusView.getText().toString(), view.hintStatusView.getText().toString().contains("New 1"));
		// btnThree on book is expected to give status 2, the stat line "L1 F1 R0%" and a btnOne
		// that reads "next".
		click(view.btnThree);
		assertEquals(2, view.study.getWordStatus());
		assertEquals("L1 F1 R0%", view.statView.getText().toString());
		assertEquals(word.getString(R.string.str_btn1_next), view.btnOne.getText().toString());
		click(view.btnOne);
		assertEquals("cat", view.wordView.getText().toString());

		// Back finishes the screen, and a fresh start is expected to read the saved progress as 2
		// of 5 words.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
		Word again = Start.startApp();
		assertTrue(Start.screen(again), Start.screen(again).contains("T 2/5 words"));
		// Word's menu item 0, confirmed with the positive button, is expected to reset the book to
		// 0/5.
		shadowOf(again).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Start.screen(again), Start.screen(again).contains("T 0/5 words"));
	}

	@Test
	public void testSessionCountsRightAndWrongAndStopsOnFail() {
		// With choosefailstop on, a wrong choice is expected to leave the session at status 2
		// instead of moving on.
		Word word = start(0, true);
		StudyView view = open(word, "test");
		assertEquals(word.getString(R.string.test_name), view.getTitle().toString());
		assertEquals(View.VISIBLE, view.chooseList.getVisibility());
		String first = view.stat.getStudyWord();
		Button[] choices = { view.btnOne, view.btnThree, view.btnFour, view.btnFive };
		// getWordShowPos is the 0-based slot of the right meaning, while the meaning text numbers
		// the slots from 1, so slot 2 shows as "3.mean of …" and maps to btnFour in choices.
		int right = (int) view.stat.getWordShowPos();
		assertTrue(view.meanView.getText().toString().contains((right + 1) + ".mean of " + first));
		click(choices[right]);
		assertEquals(0, view.study.getWordStatus());
		assertNotEquals(first, view.stat.getStudyWord());

		// (pos + 1) % 4 is always another slot (3 gives 0), so this pick is wrong, and this time
		// it goes through the list rather than a button.
		int wrong = ((int) view.stat.getWordShowPos() + 1) % 4;
		view.chooseList.performItemClick(null, wrong, wrong);
		ShadowLooper.idleMainLooper();
		assertEquals(2, view.study.getWordStatus());
		assertTrue(view.hintStatusView.getText().toString().endsWith("Right 1 Wrong 1"));
	}

	@Test
	public void trialLimitsCountAllBooksAndStopAnUnregisteredStudy() {
		// The app starts with 500 answers already counted and one word is answered. The shadow
		// clock then moves 600 minutes before Back, so the saved study time is at least that.
		StudyView view = open(start(500, false), "study");
		click(view.btnOne);
		click(view.btnOne);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(600));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The last book is switched to a deleted file, so the restart opens no book. The totals
		// are still expected to hold 501 answers and at least 600, while the use-time line shows 0
		// and 0.
		new File(Study.getWordstudyPath(), "usr_sunny.edb").delete();
		PreferenceManager.getDefaultSharedPreferences(view).edit().putString("lastopendb", "/usr_sunny.edb").commit();
		Word word = Start.startApp();
		assertTrue(Start.screen(word), Start.screen(word).contains(word.getString(R.string.usetime, 0, 0)));
		assertEquals(501, word.stat.getTotalLearnNum());
		assertTrue(word.stat.getTotalLearnTime1(true) >= 600);
		// An unregistered copy past the limits is expected to warn with str_needreg and to start
		// nothing after OK.
		MainTest.clickMenu(word, "test");
		assertEquals(word.getString(R.string.str_warning) + "|" + word.getString(R.string.str_needreg), MainTest.dialogText());
		MainTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(word).getNextStartedActivity());
	}

	@Test
	public void aTestGoesThroughTheWholeBookAndAnotherBookFromItsStart() {
		String[] more = new String[18];
		for (int i = 0; i < more.length; i++)
			more[i] = "word" + i;
		Word word = start(0, false, more);
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("firstwordorder", "1").commit();
		StudyView view = open(word, "test");
		List<String> asked = new ArrayList<String>();
		// Each step answers right by calling DealKeyPress with keyOne plus the right slot. The 48
		// steps cover 23 + 23 + 2: each run of 23 questions must hold 23 different words, so a
		// test asks every word once before starting over.
		for (int i = 0; i < 48; i++) {
			asked.add(view.stat.getStudyWord());
			view.study.DealKeyPress(Study.keyOne + (int) view.stat.getWordShowPos());
		}
		assertEquals(23, new HashSet<String>(asked.subList(0, 23)).size());
		assertEquals(23, new HashSet<String>(asked.subList(23, 46)).size());
		ShadowLooper.idleMainLooper();
		assertTrue(view.titleView.getText().toString().startsWith("T 0/23 words"));
		// Setting the same book again, with random order off, and calling BeginSession(17) is
		// expected to start from its first word, apple.
		view.stat.setStudy(Study.getWordstudyPath() + "/usr_t.edb");
		view.stat.setUseRandomWord(0);
		view.study.BeginSession(17);
		assertEquals("apple", view.stat.getStudyWord());
	}

	@Test
	public void wordActionsAndStatusScreen() {
		// dict.edb, named D, exists before the app starts; menu 4 later starts an activity that
		// carries the word.
		BooksTest.edb(new File(Study.getWordstudyPath(), "dict.edb"), "D").close();
		StudyView view = open(start(0, false), "study");
		// Before any answer, menus 1 and 4 are expected to answer with a dialog ending in the
		// "choose first" and "show answer first" messages.
		menu(view, 1);
		assertTrue(MainTest.dialogText().endsWith(view.getString(R.string.str_today_needchoosefirst)));
		menu(view, 4);
		assertTrue(MainTest.dialogText().endsWith(view.getString(R.string.str_minidict_needshowans)));
		click(view.btnOne);
		menu(view, 4);
		assertEquals("apple", shadowOf(view).getNextStartedActivity().getStringExtra("word"));
		// Menu 2 moves on to book, and after book is answered menu 1 moves on to cat; menu 0 then
		// hides the stat line.
		menu(view, 2);
		assertEquals("book", view.wordView.getText().toString());
		click(view.btnOne);
		menu(view, 1);
		assertEquals("cat", view.wordView.getText().toString());
		menu(view, 0);
		assertEquals(View.INVISIBLE, view.statView.getVisibility());

		// The status screen is expected to report 2 words introduced in the session and to close
		// on its OK button.
		menu(view, 5);
		StudyStatusView status = Robolectric.buildActivity(StudyStatusView.class, shadowOf(view).getNextStartedActivity()).setup().get();
		assertEquals("2", ((TextView) status.findViewById(R.id.sessionintroducenum)).getText().toString());
		click(status.findViewById(R.id.btnok));
		assertTrue(status.isFinishing());
		// Menu 6 confirmed with OK ends the study, and a new session on the same book is expected
		// to resume at cat, the word on screen when it ended.
		menu(view, 6);
		MainTest.ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(view.isFinishing());
		Stat.getInstance().setStudy(Study.getWordstudyPath() + "/usr_t.edb");
		Stat.getInstance().setUseRandomWord(0);
		Study.getInstance().BeginSession(0);
		assertEquals("cat", Stat.getInstance().getStudyWord());
	}

	@Test
	public void settingsTakeEffectAndTheCountdownTimesOut() throws Exception {
		Word word = start(0, false);
		// Mode 6, size 36, colour 9 and background 12 are expected to give a hidden word, text
		// size 36, red text and a yellow background. In this mode the meaning holds the word and
		// the word is spoken once TTS starts.
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("studymode", "6").putString("wordfontsize", "36")
				.putString("wordfontcolor", "9").putString("studyviewbgcolor", "12").putBoolean("autocountdown", true).commit();
		StudyView view = open(word, "study");
		assertEquals(36f, view.wordView.getTextSize(), 0.01f);
		assertEquals(Color.RED, view.wordView.getCurrentTextColor());
		assertEquals(Color.YELLOW, ((ColorDrawable) view.studyLayout.getBackground()).getColor());
		assertEquals(View.INVISIBLE, view.wordView.getVisibility());
		assertTrue(view.meanView.getText().toString().contains(view.stat.getStudyWord()));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(view.stat.getStudyWord(), shadowOf(tts).getLastSpokenText());
		// 13 ticks with no answer are expected to run the time out and fail the question: status
		// 2, one forget, "Right 0 Wrong 1".
		for (int i = 0; i < 13; i++)
			StudyView.tickCountdown(view);
		ShadowLooper.idleMainLooper();
		assertEquals(2, view.study.getWordStatus());
		assertEquals(1, view.stat.getWordForgetNum());
		assertTrue(view.hintStatusView.getText().toString().endsWith("Right 0 Wrong 1"));
		// a screen destroyed during a question counts down no more
		click(view.btnOne);
		view.onDestroy();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// The bar is read after a first pause and compared after 1.5 s more; an unchanged bar
		// together with status 0 shows that no tick ran after onDestroy.
		int progress = view.progressBar.getProgress();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, view.study.getWordStatus());
		assertEquals(progress, view.progressBar.getProgress());
	}
}
