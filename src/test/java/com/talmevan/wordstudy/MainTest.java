/*
 * Robolectric tests of the main Word screen: the start-up book, the update and outdated checks,
 * refused registration, the settings locale, and the links, feedback and exit menu items.
 * StandInServer's static fields decide what the update and expire checks answer, and reset puts
 * them back before every test.
 */
package com.talmevan.wordstudy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;
import android.widget.ListView;

import com.talmevan.wordstudy.lib.Study;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Before
	public void reset() {
		// These fields are static, so without this reset a value set by one test would carry into
		// the next.
		StandInServer.latestBuild = 0;
		StandInServer.expire = "0";
	}

	static void clickMenu(Word word, String id) {
		ListView list = (ListView) word.findViewById(R.id.cmdlist);
		// Clicks every row whose id matches, then idles the main looper so that posted work and
		// dialogs appear before the test reads them.
		for (int i = 0; i < word.menuItems.size(); i++)
			if (id.equals(word.menuItems.get(i).get("id")))
				list.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns title and message joined by |, or an empty string when the latest dialog is not
		// showing.
		return d.isShowing() ? shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage() : "";
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startOpensDefaultBook() {
		GsmCellLocation cell = new GsmCellLocation();
		// The cell location is set before start-up because the info dialog from menu item 4 must
		// show its CID.
		cell.setLacAndCid(7, 4321);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setCellLocation(cell);
		Word word = Start.startApp();
		// The first start leaves the default book usr_sunny.edb in the wordstudy folder and shows
		// its name on the main screen.
		assertTrue(new File(Study.getWordstudyPath() + "/usr_sunny.edb").length() >= 4096);
		String screen = Start.screen(word);
		assertTrue(screen, screen.contains("默认体验单词"));
		assertTrue(screen, screen.contains("IMEI:860123456789012"));
		assertTrue(screen, screen.contains(word.getString(R.string.menu_list_buyapp_title)));
		shadowOf(word).clickMenuItem(4);
		assertTrue(dialogText().contains("IMEI:860123456789012") && dialogText().contains("CID:4321"));
	}

	@Test
	public void outdatedBuildShowsOutdateDialog() {
		// With expire "1", start-up must end with the outdated alert as the latest dialog.
		StandInServer.expire = "1";
		Word word = Start.startApp();
		assertEquals(word.getString(R.string.str_alert) + "|" + word.getString(R.string.str_update_outdate), dialogText());
	}

	@Test
	public void updateCheck() {
		Word word = Start.startApp();
		// A latest build one above the app's own number makes the check offer an update, and OK
		// then opens the served URL.
		StandInServer.latestBuild = Integer.parseInt(word.getString(R.string.str_buildno)) + 1;
		StandInServer.updateDesc = "Faster study";
		StandInServer.updateUrl = "http://download.example/ws.apk";
		shadowOf(word).clickMenuItem(2);
		assertTrue(dialogText().contains("Faster study"));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://download.example/ws.apk", shadowOf(word).getNextStartedActivity().getDataString());

		// An older latest build gives the no-new-version text; the following -1 case gives the
		// check-error text.
		StandInServer.latestBuild = 1;
		shadowOf(word).clickMenuItem(2);
		assertTrue(dialogText().contains(word.getString(R.string.str_update_nonewver, "1", "Faster study", "")));

		StandInServer.latestBuild = -1;
		shadowOf(word).clickMenuItem(2);
		assertTrue(dialogText().endsWith(word.getString(R.string.str_update_checkerr)));
	}

	@Test
	public void cardRegistrationIsRefused() {
		Word word = Start.startApp();
		clickMenu(word, "buyapp");
		// OK on the empty card form is refused with the empty-card message.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialogText().endsWith(word.getString(R.string.main_card_empty)));

		clickMenu(word, "buyapp");
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) card.findViewById(R.id.main_card_no)).setText("1234567890");
		((EditText) card.findViewById(R.id.main_card_password)).setText("secret");
		ok(card);
		assertTrue(dialogText().endsWith(word.getString(R.string.str_buyapp_carderr)));
		// A wrong card leaves the registration level at 0.
		assertEquals(0, word.stat.regLevel);
	}

	@Test
	public void madeUpSerialIsNotAccepted() {
		Word word = Start.startApp();
		// After refreshWordStatus, a stored serial that does not match leaves the level at 0, and
		// the device line still shows.
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("regsn", "0123456789ABCDEF").commit();
		Word.refreshWordStatus(word);
		assertEquals(0, word.stat.regLevel);
		assertTrue(Start.screen(word).contains("IMEI:860123456789012"));
	}

	@Test
	public void chineseInterfaceAfterSettings() {
		Word word = Start.startApp();
		shadowOf(word).clickMenuItem(1);
		Intent settings = shadowOf(word).getNextStartedActivity();
		assertEquals(SettingView.class.getName(), settings.getComponent().getClassName());
		// The locale changes in preferences while Settings is open, and the RESULT_OK return must
		// rebuild the menu in Chinese.
		PreferenceManager.getDefaultSharedPreferences(word).edit().putString("interface_locale", "CHS").commit();
		shadowOf(word).receiveResult(settings, Activity.RESULT_OK, null);
		String screen = Start.screen(word);
		assertTrue(screen, screen.contains("学习"));
	}

	@Test
	public void linksFeedbackAndExit() {
		Word word = Start.startApp();
		clickMenu(word, "more");
		Intent more = shadowOf(word).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(word.getString(R.string.str_more_url), more.getDataString());
		shadowOf(word).clickMenuItem(3);
		// Menu item 3 starts a chooser, so the mail intent is read from its EXTRA_INTENT; the mail
		// body must carry the Android release.
		Intent mail = shadowOf(word).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("(Android " + android.os.Build.VERSION.RELEASE + ")"));
		// Menu item 5 asks before closing, and OK finishes Word.
		shadowOf(word).clickMenuItem(5);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(word.isFinishing());
	}
}
