/*
 * Runs the main screen of a word-study app. On creation it reads device identifiers, applies the
 * chosen interface locale, builds the list menu and prepared dialogs, and starts a StartupThread
 * with this activity. It shares the Stat singleton for study-database, registration and voice
 * state. refreshStatusViews re-reads registration preferences, redraws the status lines and
 * rebuilds the menu; it runs after every sub-activity result and after a successful card
 * registration. Registration and update checks fetch XML with HttpURLConnection, parse it with DOM
 * and report through AlertDialogs whose buttons are handled by listener classes that receive this
 * activity.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import support.AboutOkListener;
import support.CardResultOkListener;
import support.DbVersionOkListener;
import support.ExitCancelListener;
import support.ExitOkListener;
import support.LearnLimitOkListener;
import support.MenuItemClickListener;
import support.NoUpdateOkListener;
import support.NoVoiceCancelListener;
import support.NoVoiceOkListener;
import support.OutdateOkListener;
import support.RandomRegOkListener;
import support.ResetCancelListener;
import support.ResetOkListener;
import support.StartupThread;
import support.TimeLimitOkListener;
import support.UpdateCancelListener;
import support.UpdateOkListener;
import support.VoiceCheckCancelListener;
import support.VoiceCheckOkListener;
import support.WeiboTimelineHelper;
import support.WeiboUpdateAutoListener;
import support.WeiboUpdateCancelListener;
import support.WeiboUpdateOkListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Word extends Activity {
	/**
	 * Identifier kinds accepted by registerCard: 1 to 4 each pick a device value, while 0 and 5
	 * match no branch there, so an empty identifier is sent.
	 */
	final int idTypeNone = 0;
	final int idTypeImei = 1;
	final int idTypeImsi = 2;
	final int idTypeMac = 3;
	final int idTypeCid = 4;
	final int idTypeSoft = 5;

	/**
	 * One map per menu row, in display order; besides the displayed keys each map carries an "id"
	 * key that no view binds, so it stays available through this public list.
	 */
	public List<Map<String, Object>> menuItems;
	ListView menuList;

	final int studyModeOne = 1;
	final int studyModeTwo = 2;
	final int studyModeThree = 3;
	final int studyModeFour = 4;
	final int studyModeZero = 0;

	final int versionOneCode = 1;
	final int versionTwoCode = 2;

	final int studyModeFive = 1;
	final int studyModeSix = 2;
	final int studyModeSeven = 3;
	final int studyModeEight = 4;
	final int studyModeNine = 5;

	String imsi;
	public String imei;
	String macAddress;
	public String cellId;
	public String updateUrl;
	public String weiboStatus;

	final String supportEmail = "support@mail.example";

	public WeiboTimelineHelper weiboHelper;

	/**
	 * Process-wide Stat instance shared with the rest of the app; onDestroy releases it through
	 * Stat.deinit.
	 */
	public Stat stat = Stat.getInstance();

	public int checkFlagOn = 1;
	public int checkFlagOff = 0;

	/**
	 * Last locale preference applied by updateLocale; the empty string means none has been applied
	 * yet in this activity.
	 */
	String localeSetting = "";

	public AlertDialog currentDialog;

	public AlertDialog.Builder alertBuilder = null;
	public AlertDialog.Builder dialogBuilder = null;
	public ProgressDialog progressDialog = null;

	/**
	 * Set in onCreate and stays false unless Stat reports voice readiness or any voice flag bit is
	 * set.
	 */
	public boolean voiceReady = false;

	/**
	 * Created once with the activity and reattached to the list each time populateMenu runs.
	 */
	AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);

	/**
	 * Applies the "interface_locale" preference to the app's resources, but only when it differs
	 * from the last applied value, so repeated calls cost nothing.
	 */
	private void updateLocale() {
		String locale;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		locale = sharedPrefs.getString("interface_locale", "Auto");
		if (localeSetting.compareToIgnoreCase(locale) == 0) {
			// nothing changed
			return;
		}
		// On the first call with the default "Auto", the configuration is left alone and
		// localeSetting stays empty; for example, going from "" to "EN" passes both checks and
		// applies Locale.US.
		if ((localeSetting.compareToIgnoreCase("") == 0) && (locale.compareToIgnoreCase("Auto") == 0)) {
			// nothing changed
			return;
		}
		localeSetting = locale;

		Locale destLocale;
		if (locale.equals("EN")) {
			destLocale = Locale.US;
		} else if (locale.equals("CHS")) {
			destLocale = Locale.SIMPLIFIED_CHINESE;
		} else if (locale.equals("CHT")) {
			destLocale = Locale.TRADITIONAL_CHINESE;
		} else {
			destLocale = Locale.getDefault();
		}
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Mutates the shared Configuration in place and pushes it back, so later getString calls
		// use the new locale.
		conf.locale = destLocale;
		res.updateConfiguration(conf, dm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Writes the settings screen's defaults only for keys not yet set, before any preference
		// is read below.
		PreferenceManager.setDefaultValues(Word.this, R.xml.settingview, false);

		setContentView(R.layout.main);
		// Runs before the getString calls below so the dialog texts use the chosen locale.
		updateLocale();

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null (no phone radio), so it is normalised to empty.
		imei = telManager.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		imsi = telManager.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		} else {
			// The "S" prefix marks an IMSI; showAbout prints it only when it is non-empty.
			imsi = "S" + imsi;
		}

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();
		// Strips separators and upper-cases, then prefixes "N": for example "00:1a:2b:3c:4d:5e"
		// becomes "N001A2B3C4D5E". The same rule is repeated in registerCard for idTypeMac.
		if (macAddress != null) {
			String newMacAddress = "";
			for (int i = 0; i < macAddress.length(); ++i) {
				if ((macAddress.charAt(i) != '-') && (macAddress.charAt(i) != ':')) {
					newMacAddress += macAddress.charAt(i);
				}
			}
			macAddress = "N" + newMacAddress.toUpperCase();
		} else {
			macAddress = "";
		}

		stat.setIMEI(telManager);
		cellId = Stat.getCellId();

		stat.setMAC(wifiInfo);

		// doFirst true leaves out the purchase row; refreshStatusViews later rebuilds the menu
		// with false.
		populateMenu(true);
		// The dictionary is only handed to Stat when dict.edb exists under the study path.
		if ((new File(Study.getWordstudyPath() + "/dict.edb")).exists() == true) {
			stat.setDict(Study.getWordstudyPath() + "/dict.edb");
		}

		// Indeterminate progress dialog kept in a public field so code holding this activity can
		// reach it.
		progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.str_wait), this.getResources().getString(R.string.str_loading), true);

		// Prepared with the outdated-version message but not shown here; it stays available
		// through the public field.
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
		alertBuilder.setTitle(this.getResources().getString(R.string.str_alert));
		alertBuilder.setMessage(this.getResources().getString(R.string.str_update_outdate));
		alertBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new OutdateOkListener(this));

		// Prepared no-voice dialog, not shown here; onActivityResult replaces it with other
		// builders.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
		dialogBuilder.setTitle(this.getResources().getString(R.string.str_alert));
		dialogBuilder.setMessage(this.getResources().getString(R.string.str_novoice));
		dialogBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new NoVoiceOkListener(Word.this));
		dialogBuilder.setNegativeButton(this.getResources().getString(R.string.str_cancel), new NoVoiceCancelListener(Word.this));

		voiceReady = Stat.isVoiceReady(this);
		Stat.initVoice(this);
		// Any non-zero flag bit after initVoice counts as ready, even if isVoiceReady returned
		// false.
		if (Stat.voiceFlags > 0) {
			voiceReady = true;
		}
		StartupThread autoCheckThread = new StartupThread(this);
		// Started last, after the dialogs and builders above exist, since it is given this
		// activity.
		autoCheckThread.start();

	}

	private void populateMenu(boolean doFirst) {
		menuList = (ListView) findViewById(R.id.cmdlist);
		// Keys are matched by position to the three view ids in the adapter below: pic to the
		// image, title to the title, desc to the content.
		String[] header = { "pic", "title", "desc" };

		menuItems = buildMenuItems(doFirst);

		SimpleAdapter simpleMenu = new SimpleAdapter(this, menuItems, R.layout.simple_list_item_2_pic, header, new int[] { R.id.listitem_pic, R.id.listitem_title, R.id.listitem_content });

		menuList.setAdapter(simpleMenu);
		menuList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Builds the row maps in display order; the buyapp row appears only when doFirst is false and
	 * regLevel is zero or below.
	 */
	private ArrayList buildMenuItems(boolean doFirst) {
		ArrayList menu = new ArrayList();
		Map<String, Object> item;

		item = new HashMap<String, Object>();
		item.put("id", "study");
		item.put("title", getResources().getString(R.string.menu_list_study_title));
		item.put("desc", getResources().getString(R.string.menu_list_study_desc));
		item.put("pic", R.drawable.menu_study);
		menu.add(item);

		item = new HashMap<String, Object>();
		item.put("id", "test");
		item.put("title", getResources().getString(R.string.menu_list_test_title));
		item.put("desc", getResources().getString(R.string.menu_list_test_desc));
		item.put("pic", R.drawable.menu_test);
		menu.add(item);

		item = new HashMap<String, Object>();
		item.put("id", "choosedb");
		item.put("title", getResources().getString(R.string.menu_list_choosedb_title));
		item.put("desc", getResources().getString(R.string.menu_list_choosedb_desc));
		item.put("pic", R.drawable.menu_choosedb);
		menu.add(item);

		File dictFile = new File(Study.getWordstudyPath() + "/dict.edb");
		item = new HashMap<String, Object>();
		item.put("id", "dict");
		item.put("title", getResources().getString(R.string.menu_list_dict_title));
		item.put("desc", getResources().getString(R.string.menu_list_dict_desc));
		item.put("pic", R.drawable.menu_dict);
		menu.add(item);

		if ((!doFirst) && (stat.regLevel <= 0)) {
			item = new HashMap<String, Object>();
			item.put("id", "buyapp");
			item.put("title", getResources().getString(R.string.menu_list_buyapp_title));
			item.put("desc", getResources().getString(R.string.menu_list_buyapp_desc));
			item.put("pic", R.drawable.menu_register);
			menu.add(item);
		}

		item = new HashMap<String, Object>();
		item.put("id", "spread");
		item.put("title", getResources().getString(R.string.menu_list_spread_title));
		item.put("desc", getResources().getString(R.string.menu_list_spread_desc));
		item.put("pic", R.drawable.menu_spread);
		menu.add(item);

		item = new HashMap<String, Object>();
		item.put("id", "more");
		item.put("title", getResources().getString(R.string.menu_list_more_title));
		item.put("desc", getResources().getString(R.string.menu_list_more_desc));
		item.put("pic", R.drawable.menu_more);
		menu.add(item);

		// for question test tool
		item = new HashMap<String, Object>();
		item.put("id", "questest");
		item.put("title", getResources().getString(R.string.menu_list_questest_title));
		item.put("desc", getResources().getString(R.string.menu_list_questest_desc));
		item.put("pic", R.drawable.questest);
		menu.add(item);

		// add himarket button
		if ("exuexi".equals("") || "exuexi".equals("hiapk")) {
			item = new HashMap<String, Object>();
			item.put("id", "himarket");
			item.put("title", getResources().getString(R.string.menu_list_himarket_title));
			item.put("desc", getResources().getString(R.string.menu_list_himarket_desc));
			item.put("pic", R.drawable.himarket);
			menu.add(item);
		}

		return menu;
	}

	/**
	 * Static entry point so other classes holding a Word can trigger a status refresh.
	 */
	public static void refreshWordStatus(Word word) {
		word.refreshStatusViews();
	}

	/**
	 * Re-reads the stored registration serial and user into Stat, redraws the welcome and
	 * registration lines, then rebuilds the menu so the purchase row follows the current regLevel.
	 */
	public final void refreshStatusViews() {
		final TextView welcome = (TextView) findViewById(R.id.hello);
		welcome.setSingleLine(true);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		{
			String regSN = sharedPrefs.getString("regsn", "");
			if (regSN == null) {
				regSN = "";
			}
			// The serial is always pushed, even when empty, while the user name below is only
			// pushed when non-empty, so a previously set name is not cleared.
			stat.setRegSN(regSN);
		}
		{
			String regUser = sharedPrefs.getString("reguser", "");
			if (regUser == null) {
				regUser = "";
			}
			if ((regUser != null) && (regUser.length() > 0)) {
				stat.setRegUser(regUser);
			}
		}
		String welText = stat.getStudyBookName();
		welText += " " + getResources().getString(R.string.words, stat.getTotalIntroducedWords(), stat.getBookWords());
		// Total learned time is split by 60: for example 135 gives 2 and 15 for the usetime
		// format.
		welText += " " + getResources().getString(R.string.usetime, stat.getTotalLearnedTime() / 60, stat.getTotalLearnedTime() % 60);
		welcome.setText(welText);

		TextView regStatus = (TextView) findViewById(R.id.regstatus);
		regStatus.setSingleLine(true);
		String txt = "";
		// Only regLevel exactly 0 shows the IMEI in red; any other value takes the registered
		// branch.
		if (stat.regLevel == 0) {
			txt = " IMEI:" + this.imei;
			regStatus.setTextColor(Color.RED);
			regStatus.setBackgroundColor(Color.LTGRAY);
		} else {
			if (stat.getRegUserName().length() > 0) {
				txt = " " + getResources().getString(R.string.str_reged_1) + stat.getRegUserName();
			} else {
				txt = " " + getResources().getString(R.string.str_reged);
			}
			regStatus.setTextColor(Color.BLUE);
			regStatus.setBackgroundColor(Color.LTGRAY);
		}
		regStatus.setText(txt);
		populateMenu(false);
	}

	/**
	 * Copies the bundled raw usr_sunny resource to usr_sunny.edb under the study path in 1 KB
	 * chunks, creating the directories first; FileOutputStream truncates any existing file.
	 */
	private void extractUserDb() {
		byte[] buffer = new byte[1024];
		int count;
		InputStream is = null;

		PackageManager packMgr = this.getPackageManager();
		String path = "";
		try {
			ApplicationInfo appInfo = packMgr.getApplicationInfo("com.talmevan.wordstudy", 0);
			path = appInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}

		is = getResources().openRawResource(R.raw.usr_sunny);
		try {
			File dir = new File(Study.getWordstudyPath());
			dir.mkdirs();
			final String fname = Study.getWordstudyPath() + "/usr_sunny.edb";
			FileOutputStream os = new FileOutputStream(fname);
			count = is.read(buffer);
			while (count != -1) {
				os.write(buffer, 0, count);
				count = is.read(buffer);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the study database for Stat: filename is appended to the study path as given, so it
	 * needs a leading slash, and an empty name means the bundled default.
	 */
	public static void prepareStudyFile(Word word, String filename) {
		String path;
		if (filename.equals("") == false) {
			path = Study.getWordstudyPath() + filename;
		} else {
			path = Study.getWordstudyPath() + "/usr_sunny.edb";
		}
		File studyDBFile = new File(path);
		// A file under 4096 bytes is deleted and then treated as missing.
		if ((studyDBFile.exists()) && (studyDBFile.length() < 4096)) {
			studyDBFile.delete();
		}
		// When the chosen file is missing, the default is extracted and used instead: for example
		// "/mine.edb" of 1000 bytes is deleted and Stat gets usr_sunny.edb.
		if (!studyDBFile.exists()) {
			word.extractUserDb();
			path = Study.getWordstudyPath() + "/usr_sunny.edb";
		}
		word.stat.setStudy(path);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0 to 5 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.str_cmd_reset));
		menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.str_cmd_setting));
		menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.str_cmd_checkupd));
		menu.add(Menu.NONE, 3, 3, getResources().getString(R.string.str_cmd_feedback));
		menu.add(Menu.NONE, 4, 4, getResources().getString(R.string.str_cmd_about));
		menu.add(Menu.NONE, 5, 5, getResources().getString(R.string.str_cmd_exit));

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is the voice check: result code 1 sets flag bit value 2; any other result
		// shows the no-voice dialog only if no flag is set and no voice file is available.
		if (requestCode == 12) {
			if (resultCode == 1) {
				Stat.voiceFlags |= 2;
			} else {
				if ((Stat.voiceFlags == 0) && (Stat.isVoiceFileAvailable() == false)) {
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
					dialogBuilder.setTitle(this.getResources().getString(R.string.str_alert));
					dialogBuilder.setMessage(this.getResources().getString(R.string.str_novoice));
					dialogBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new VoiceCheckOkListener(Word.this));
					dialogBuilder.setNegativeButton(this.getResources().getString(R.string.str_cancel), new VoiceCheckCancelListener(Word.this));
					dialogBuilder.show();
				}
			}
		} else if (requestCode == 1) {
			this.weiboHelper = new WeiboTimelineHelper(this);
			if (this.weiboHelper.getUpdateMode() > 0) {
				this.weiboStatus = weiboHelper.getUpdateText();
				if (this.weiboStatus.length() > 0) {
					switch (this.weiboHelper.getUpdateMode()) {
					case 1:
						dialogBuilder = new AlertDialog.Builder(this);
						dialogBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
						dialogBuilder.setTitle(getResources().getString(R.string.str_weibo_update_title));
						dialogBuilder.setMessage(getResources().getString(R.string.str_weibo_update_desc));
						dialogBuilder.setPositiveButton(getResources().getString(R.string.str_weibo_update_ok), new WeiboUpdateOkListener(Word.this));
						dialogBuilder.setNegativeButton(getResources().getString(R.string.str_weibo_update_cancel), new WeiboUpdateCancelListener(Word.this));
						dialogBuilder.setNeutralButton(getResources().getString(R.string.str_weibo_update_auto), new WeiboUpdateAutoListener(Word.this));
						dialogBuilder.show();
						break;
					case 2:
						try {
							weiboHelper.sendUpdate(weiboStatus);
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		} else {
			// Any other request, including 4 from the settings screen, reapplies the locale
			// preference in case it changed.
			updateLocale();
		}
		// Runs for every request code so the status lines and menu reflect what the sub-activity
		// changed.
		refreshStatusViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0: {
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.str_resetstudydata)).setMessage(getResources().getString(R.string.str_resetstudydata_msg)).setPositiveButton(getResources().getString(R.string.str_ok), new ResetOkListener(this)).setNegativeButton(getResources().getString(R.string.str_cancel), new ResetCancelListener(this)).show();
			break;
		}
		case 1: {
			Intent settingIntent = new Intent(this, SettingView.class);
			// Request code 4 reaches the locale branch of onActivityResult.
			startActivityForResult(settingIntent, 4);
			break;
		}
		case 2: {
			checkUpdate();
			break;
		}
		case 3: {
			sendFeedback();
			break;
		}
		case 4: {
			showAbout();
			break;
		}
		case 5: {
			showExitDialog();
			break;
		}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stat is released before the process is killed, so no static state carries into the next
		// launch.
		Stat.deinit();
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public final void showExitDialog() {
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.str_exitsoft)).setMessage(getResources().getString(R.string.str_exitsoft_msg)).setPositiveButton(getResources().getString(R.string.str_ok), new ExitOkListener(this)).setNegativeButton(getResources().getString(R.string.str_cancel), new ExitCancelListener(this)).show();
	}

	public final void showAbout() {
		String about = "";
		if (this.imei.length() > 0) {
			about += "\n" + "IMEI:" + this.imei;
		}
		if (this.imsi.length() > 0) {
			about += "\n" + "IMSI:" + this.imsi;
		}
		if (this.macAddress.length() > 0) {
			about += "\n" + "MAC:" + this.macAddress;
		}
		if (this.cellId.length() > 0) {
			about += "\n" + "CID:" + this.cellId;
		}
		PackageManager packmgr = this.getPackageManager();
		String vName = "";
		try {
			// 利用PackageManager的getPackageInfo方法
			PackageInfo pkInfo = packmgr.getPackageInfo(this.getPackageName(), 0);
			vName = pkInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (vName != "") {
			vName = " V" + vName;
		}
		about = this.getResources().getString(R.string.app_name) + vName + "\n" + "Build:" + getResources().getString(R.string.str_buildno) + "\n" + getResources().getString(R.string.str_soft_copyright) + about;
		new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.str_aboutsoft)).setMessage(about).setPositiveButton(getResources().getString(R.string.str_ok), new AboutOkListener(this)).show();
	}

	public final void sendFeedback() {
		Intent i = new Intent(Intent.ACTION_SEND);
		String[] tos = { supportEmail };
		i.putExtra(Intent.EXTRA_EMAIL, tos);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_feedback_subject));
		i.setType("text/plain");
		String MANUFACTURER = "";
		String MODEL = "";
		String DEVICE = "";
		try {
			// Build fields are read by reflection; any failure prints the message and leaves the
			// unread fields empty.
			Field SDK_INT = Build.VERSION.class.getField("SDK_INT");
			Object version = SDK_INT.get(new Build.VERSION());

			Field MANUFACTURERField = Build.class.getField("MANUFACTURER");
			MANUFACTURER = (String) MANUFACTURERField.get(new Build());

			Field MODELField = Build.class.getField("MODEL");
			MODEL = (String) MODELField.get(new Build());

			Field DEVICEField = Build.class.getField("DEVICE");
			DEVICE = (String) DEVICEField.get(new Build());

		} catch (Exception e) {
			System.err.print(e.getMessage());

		}
		// Produces text like "Maker Model(device)" followed by the Android release, inserted into
		// the feedback template.
		String device = MANUFACTURER + " " + MODEL + "(" + DEVICE + ")";
		String text = getString(R.string.str_feedback_text, device + " (Android " + Build.VERSION.RELEASE + ")");
		i.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the mail client for the prepared message.
		startActivity(Intent.createChooser(i, "Choose Email Client"));
	}

	public final void showDbVersionWarning() {
		String warn = "";
		// Maps the database check result to a message: 1 to the first text, 3 to 5 to the third,
		// and 2 or any other value to the second.
		switch (stat.checkStudyDBVer()) {
		case 1:
			warn = getResources().getString(R.string.str_dbnotsupport1);
			break;
		case 2:
			warn = getResources().getString(R.string.str_dbnotsupport2);
			break;
		case 3:
		case 4:
		case 5:
			warn = getResources().getString(R.string.str_dbnotsupport3);
			break;
		default:
			warn = getResources().getString(R.string.str_dbnotsupport2);
			break;
		}
		new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.str_warning)).setMessage(warn).setPositiveButton(getResources().getString(R.string.str_ok), new DbVersionOkListener(this)).show();
	}

	public final void showTimeLimitDialog() {
		String warn = "";
		warn = getResources().getString(R.string.str_needreg);
		new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.str_warning)).setMessage(warn).setPositiveButton(getResources().getString(R.string.str_ok), new TimeLimitOkListener(this)).show();
	}

	public final void showLearnLimitDialog() {
		String warn = "";
		warn = getResources().getString(R.string.str_needreg);
		new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.str_warning)).setMessage(warn).setPositiveButton(getResources().getString(R.string.str_ok), new LearnLimitOkListener(this)).show();
	}

	public final void showRandomRegDialog() {
		String warn = "";
		warn = getResources().getString(R.string.str_needreg);
		new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.str_warning)).setMessage(warn).setPositiveButton(getResources().getString(R.string.str_ok), new RandomRegOkListener(this)).show();
	}

	/**
	 * Records the last learn mode, then gates entry to StudyView in order: database version, time
	 * limit, word limit, random registration prompt.
	 */
	public final void startStudy() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("lastlearnmode", true);
		editor.commit();
		// The mode preference is stored as a string and parsed here, defaulting to "0".
		int studyMode = Integer.parseInt(sharedPrefs.getString("studymode", "0"));
		if (stat.checkStudyDBVer() != 0) {
			showDbVersionWarning();
		} else if (stat.getTotalLearnTime1(true) > 0) {

			showTimeLimitDialog();
		} else if ((stat.regLevel == 0) && (stat.getTotalLearnNum() > (75 * (4 - studyMode) + 200))) {
			showLearnLimitDialog();
		} else if ((stat.regLevel == 0) && (Math.round(Math.random() * 1000) % 4 == 0)) {
			showRandomRegDialog();
		} else {
			Intent studyView = new Intent(this, StudyView.class);
			// Request code 1 sends the return through the status-update branch of
			// onActivityResult.
			startActivityForResult(studyView, 1);
		}
	}

	/**
	 * Sends a card registration request and always ends by showing the resulting status in a
	 * dialog; on success it also stores the returned serial and user, refreshes the views and may
	 * offer an update.
	 */
	public final void registerCard(int idType, String cardNo, String password, String userName, String userEmail) {

		String serverError = getResources().getString(R.string.str_buyapp_carderr);
		String status = "";

		String currBuildNo = getResources().getString(R.string.str_buildno);
		int iCurrent = 0;
		int iLast = 0;
		String updateDesc = "";

		InputStream inStream;
		try {
			String cardUrl = getResources().getString(R.string.str_buyapp_cardurl);
			// Appends to an existing query string when the configured URL already has one; a '?'
			// at position 0 is treated as absent.
			if (cardUrl.indexOf('?') > 0) {
				cardUrl += "&type=xml&si=wsandroid&os=android";
			} else {
				cardUrl += "?type=xml&si=wsandroid&os=android";
			}

			cardUrl += "&build=" + currBuildNo;
			String imeiStr = "";
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			if (idType == idTypeImei) {
				imeiStr = telManager.getDeviceId();
			} else if (idType == idTypeImsi) {
				imeiStr = telManager.getSubscriberId();
			} else if (idType == idTypeMac) {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				imeiStr = wifiInfo.getMacAddress();
				if (imeiStr != null) {
					String macAddress = "";
					for (int i = 0; i < imeiStr.length(); ++i) {
						if ((imeiStr.charAt(i) != '-') && (imeiStr.charAt(i) != ':')) {
							macAddress += imeiStr.charAt(i);
						}
					}
					imeiStr = "N" + macAddress.toUpperCase();
				} else {
					imeiStr = "";
				}
			} else if (idType == idTypeCid) {
				imeiStr = Stat.getCellId();
			}
			// Identifier kinds with no branch above, and null device values, both give an empty
			// imei parameter.
			if (imeiStr == null) {
				imeiStr = "";
			}
			cardUrl += "&imei=" + imeiStr;

			// user input is encoded so it cannot add or alter query parameters
			cardUrl += "&cc=" + URLEncoder.encode(String.valueOf(cardNo), "UTF-8");
			cardUrl += "&cp=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
			cardUrl += "&un=" + URLEncoder.encode(String.valueOf(userName), "UTF-8");
			cardUrl += "&ue=" + URLEncoder.encode(String.valueOf(userEmail), "UTF-8");

			if (!"exuexi".equals("")) {
				cardUrl += "&refercode=exuexi";
			}

			java.net.URL url = new java.net.URL(cardUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = conn.getInputStream();
				DocumentBuilderFactory dbf;
				DocumentBuilder db;
				Document doc = null;
				Element rootElement;
				NodeList nodes = null;

				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				doc = db.parse(inStream);

				rootElement = doc.getDocumentElement();

				nodes = rootElement.getElementsByTagName("response");
				// Accepts both a nested response element and a root that is itself the response;
				// in the latter case the document's children hold the root.
				if ((nodes != null) && (nodes.getLength() == 0) && (rootElement.getTagName().equals("response"))) {
					nodes = doc.getChildNodes();
				}
				if ((nodes != null) && (nodes.getLength() > 0)) {
					Element item = (Element) nodes.item(0);
					status = item.getAttribute("result");
					// Success requires a lic child; a response without it reports the server
					// error.
					if (item.getElementsByTagName("lic").getLength() > 0) {
						Element licItem = (Element) item.getElementsByTagName("lic").item(0);
						String expire = licItem.getAttribute("expire");
						String lictime = licItem.getAttribute("lictime");
						String lastVer = licItem.getAttribute("lastver");
						updateDesc = licItem.getAttribute("desc");
						String lang = licItem.getAttribute("lang");
						String edition = licItem.getAttribute("edition");
						String regUser = licItem.getAttribute("user");
						String regEmail = licItem.getAttribute("email");
						String regSn = licItem.getAttribute("regsn");
						updateUrl = licItem.getAttribute("url");
						// Element node values are mapped from null to empty so the format call
						// below never receives null.
						String desc = licItem.getNodeValue();
						if (desc == null) {
							desc = "";
						}
						if (updateDesc == null) {
							updateDesc = "";
						}
						if (updateUrl == null) {
							updateUrl = "";
						}

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("regsn", regSn);
						editor.putString("reguser", regUser);

						editor.commit();
						// Stat is updated from the just-committed preferences, so it holds what
						// refreshStatusViews will read.
						stat.setRegSN(sharedPrefs.getString("regsn", ""));
						stat.setRegUser(sharedPrefs.getString("reguser", ""));
						status = getResources().getString(R.string.str_buyapp_cardok);

						refreshStatusViews();

						// Parse failures leave both numbers at 0, so no update dialog is shown.
						try {
							iCurrent = Integer.parseInt(currBuildNo);
							iLast = Integer.parseInt(lastVer);
						} catch (Exception e) {
						}

						// The update dialog is shown in addition to the card result dialog at the
						// end.
						if (iLast > iCurrent) {
							showUpdateDialog(iCurrent, iLast, String.format(getResources().getString(R.string.str_update_hasnewver), updateDesc, lastVer, desc), updateUrl);
						}

					} else {
						status = serverError;
					}
				} else {
					status = serverError;
				}
			} else {
				status = serverError;
			}

		} catch (Exception ex) {
			status = serverError;
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
		dialogBuilder.setTitle(this.getResources().getString(R.string.str_buyapp_cardtitle));
		dialogBuilder.setMessage(status);
		dialogBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new CardResultOkListener(Word.this));
		dialogBuilder.show();

	}

	/**
	 * With a newer build the OK button carries the download URL and Cancel is offered; otherwise a
	 * single OK dismisses. The local builder leaves the alertBuilder field unchanged.
	 */
	public final void showUpdateDialog(int iCurrent, int iLast, String desc, final String url) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setIcon(getResources().getDrawable(R.drawable.icon));
		alertBuilder.setTitle(this.getResources().getString(R.string.str_update_checkupd));
		alertBuilder.setMessage(desc);
		if (iLast > iCurrent) {
			alertBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new UpdateOkListener(this, url));
			alertBuilder.setNegativeButton(this.getResources().getString(R.string.str_cancel), new UpdateCancelListener(this));
		} else {
			alertBuilder.setPositiveButton(this.getResources().getString(R.string.str_ok), new NoUpdateOkListener(this));
		}
		alertBuilder.show();
	}

	/** The update server's URL for this build and device, over TLS so that its answer is the server's; StartupThread asks it too. */
	public final String updateCheckUrl() {
		// For build "123" and an empty imei this gives "...?123__c", and "...?123__c_r" when
		// regLevel is above 0.
		String rssUrl = "https://download.example/update/wordstudy_android?" + getResources().getString(R.string.str_buildno) + "_" + imei + "_c";
		if (stat.regLevel > 0) {
			rssUrl += "_r";
		}
		return rssUrl;
	}

	/**
	 * Starts from the check-error text and zero build numbers, so any failure shows that text with
	 * a single OK button.
	 */
	public final void checkUpdate() {
		String desc = getResources().getString(R.string.str_update_checkerr);
		String currBuildNo = getResources().getString(R.string.str_buildno);
		int iCurrent = 0;
		int iLast = 0;

		try {
			InputStream urlStream;
			java.net.URL url = new java.net.URL(updateCheckUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				urlStream = conn.getInputStream();

				DocumentBuilderFactory dbf;
				DocumentBuilder db;
				Document doc = null;
				Element rootElement;
				NodeList nodes = null;

				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				doc = db.parse(urlStream);

				rootElement = doc.getDocumentElement();

				nodes = rootElement.getElementsByTagName("response");
				if ((nodes != null) && (nodes.getLength() == 0) && (rootElement.getTagName().equals("response"))) {
					nodes = doc.getChildNodes();
				}
				if ((nodes != null) && (nodes.getLength() > 0)) {
					Element item = (Element) nodes.item(0);
					// A missing softupdate element gives a null item; the exception is caught
					// below and the error text stays.
					Element updItem = (Element) item.getElementsByTagName("softupdate").item(0);
					String statusCode = item.getAttribute("result");
					String expire = item.getAttribute("expire");
					String version = updItem.getAttribute("lastver");
					String description = updItem.getAttribute("desc");
					// Stored in the public field, so the dialog below and other holders of this
					// activity see the latest URL.
					updateUrl = updItem.getAttribute("url");
					String notes = updItem.getNodeValue();
					if (notes == null) {
						notes = "";
					}
					try {
						iCurrent = Integer.parseInt(currBuildNo);
						iLast = Integer.parseInt(version);
					} catch (Exception e) {
					}
					// An unparsable version leaves iLast at 0 and takes the no-new-version branch.
					if (iLast > iCurrent) {
						desc = getResources().getString(R.string.str_update_hasnewver);
						desc = String.format(desc, description, version, notes);
					} else {
						desc = getResources().getString(R.string.str_update_nonewver);
						// The no-new-version text receives the version first and the description
						// second, the reverse of the branch above.
						desc = String.format(desc, version, description, notes);
					}
				}
			}
		} catch (Exception ex) {
		}

		// The URL is only attached to a button when iLast > iCurrent, so a stale value from an
		// earlier check goes unused otherwise.
		showUpdateDialog(iCurrent, iLast, desc, updateUrl);
	}

}
