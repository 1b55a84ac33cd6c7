package com.talmevan.wordstudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import support.WeiboTimelineHelper;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/** Menu "spread" without an account: the test plays the browser and follows the callback into OAuthActivity. */
	static OAuthActivity signIn(Word word) throws Exception {
		MainTest.clickMenu(word, "spread");
		// The browser intent may not be started at once, so the looper runs until one is queued;
		// peek leaves it in place for getNextStartedActivity.
		Start.waitFor(() -> shadowOf(word).peekNextStartedActivity() != null);
		Intent browser = shadowOf(word).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection conn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302's Location, the callback with its token and
		// verifier, can become the intent a browser would fire.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(conn.getHeaderField("Location")))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks that the browsable intent filter in the
		// manifest sends the callback to OAuthActivity.
		ResolveInfo target = word.getPackageManager().resolveActivity(callback, 0);
		assertEquals(OAuthActivity.class.getName(), target.activityInfo.name);
		OAuthActivity a = Robolectric.buildActivity(OAuthActivity.class, callback).setup().get();
		// loading turns false when the activity's network work is done; waitFor spins the looper
		// for up to ten seconds until then.
		Start.waitFor(() -> !a.loading);
		return a;
	}

	@Test
	public void signInPostsFirstStatusThenPostsOnlyNonEmptyStatuses() throws Exception {
		Word word = Start.startApp();
		// a callback without its data shows the error and closes
		OAuthActivity failed = Robolectric.buildActivity(OAuthActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		Start.waitFor(() -> !failed.loading);
		assertEquals(word.getString(R.string.weibo_error), ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
		OAuthActivity a = signIn(word);
		String first = word.getString(R.string.str_weibo_firststatus);
		assertEquals(first, a.timelineItems.get(0).get("title"));
		assertTrue(Start.screen(a), Start.screen(a).contains(first));
		// an empty status is refused, a written one is posted and listed
		a.findViewById(R.id.btn_updatestatus).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with nothing typed is expected to show the weibo_status_empty toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.weibo_status_empty), ShadowToast.getTextOfLatestToast());
		int listed = a.timelineItems.size();
		a.findViewById(R.id.btn_updatestatus).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("hello words");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Start.waitFor(() -> !a.loading);
		assertEquals("hello words", a.timelineItems.get(0).get("title"));
		assertEquals(listed + 1, a.timelineItems.size());
		// signed in now: "spread" opens the timeline straight away
		MainTest.clickMenu(word, "spread");
		Intent next = shadowOf(word).getNextStartedActivity();
		// Once signed in, Word is expected to start OAuthActivity directly with from=word instead
		// of a browser.
		assertEquals(OAuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("word", next.getStringExtra("from"));
		OAuthActivity again = Robolectric.buildActivity(OAuthActivity.class, next).setup().get();
		Start.waitFor(() -> !again.loading);
		assertEquals("hello words", again.timelineItems.get(0).get("title"));
	}

	/** A study session of some minutes on the open book, ended with Back; Word then gets StudyView's result. */
	static String studySession(Word word, int minutes) {
		StudyView view = StudyTest.open(word, "study");
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Word is handed StudyView's result by hand, as Back would give it. The returned text is
		// the expected post, built from the same format with the book name, the minutes and the
		// session time.
		shadowOf(word).receiveResult(new Intent(word, StudyView.class), Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		return String.format(word.getString(R.string.str_weibo_study_progress), word.stat.getStudyBookName(), minutes,
				word.stat.getSessionTime());
	}

	@Test
	public void sessionProgressIsAskedThenPostedAutomatically() throws Exception {
		Word word = Start.startApp();
		signIn(word);
		WeiboTimelineHelper helper = new WeiboTimelineHelper(word);
		String asked = studySession(word, 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(word.getString(R.string.str_weibo_update_title), shadowOf(dialog).getTitle());
		// The neutral button is expected to set update mode 2. The second session then shows no
		// dialog, leaves no update text pending, and its post appears in the user timeline ahead
		// of the first one.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, helper.getUpdateMode());
		String auto = studySession(word, 7);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", helper.getUpdateText());
		String timeline = helper.getTimeline(WeiboTimelineHelper.USER_TIMELINE);
		assertTrue(timeline, timeline.indexOf(auto) >= 0 && timeline.indexOf(auto) < timeline.indexOf(asked));
	}
}
