package com.talmevan.wordstudy.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.talmevan.wordstudy.Word;

import java.io.File;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Statistics and state of the open book (an .edb file), the built-in dictionary, the device and
 * the registration. Study drives the session through the package methods.
 */
public class Stat {
	/** Bit 0: extended engine com.google.tts installed; bit 1: the platform engine. */
	public static long ttsFlags = 0;
	/** Bit 0: voices of the extended engine; bit 1: platform voice data checked. */
	public static long voiceFlags = 0;
	private static boolean voiceLoaded = false;
	private static String cellId = "";
	private static Stat instance;
	/** The app's preferences, set on each start: they keep the trial totals, app-wide and outside the books. */
	private static SharedPreferences prefs;

	/** Learning minutes an unregistered copy may use. */
	static final long trialMinutes = 600;
	static final int blockSize = 10;
	/** nexttime of a word remembered forever (9999-12-31). */
	static final long forever = 253402300799L;
	/** Public half of the registration key; serials are SHA256withRSA signatures of the device id. */
	private static final String regKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx6yDwyJabJFG4bpHthsnj7R8AcHDsUSmdAn4Eo3+Jyw7IJybsvOZqU9EtJ65PfVFE5qOHop7ZswJ1X1L6Rv9Wa88oFRg1UU/IQqNg3pJlDmd6XcPwS0Nf4xb5n6fsATRDtjOr27aCXBhv1u8CSEx0tA4oHLacZhE2WJLAj1caVF6qv9tCHe38iwxFHhlxHvoigCiCJ5Trt2sBJSVdkv/CfiTSPxSMaSj7W5PRVS2BwHJZqZwxV6GchgsPd8gy45VBqsGI6Xmwv7cSsQTrBPJMaHvQOQrXavzYeqXAgy9UC9DHj1FRzH8qkApfd+1Uv4UKzDWP+XChdXeVADpD8E3LwIDAQAB";
	/** Keeps a file that is no database: the default handler would delete it. */
	private static final DatabaseErrorHandler keepFile = new DatabaseErrorHandler() {
		public void onCorruption(SQLiteDatabase d) {
		}
	};

	public long regLevel = 0;
	private String regUser = "", imei = "", mac = "";

	private SQLiteDatabase db, dict;
	private String bookName = "", bookLang = "";
	private long bookWords, learnSecs;

	private long sessionType, sessionStart, lastStat, testOffset, testOrder = 1;
	private String sessionTime = "";
	private int useRandom, newWordRole;
	private int introduced, reviewed, answered, answeredOk, blockOk, testOk, testFail;
	private final HashSet<Long> seen = new HashSet<Long>();
	private final LinkedList<Long> queue = new LinkedList<Long>();

	long wordId = -1;
	private String word = "", voice = "", mean = "", sample = "", rel = "";
	private int learn, forget, rp;
	private long showPos;
	private String[] choices = { "", "", "" };
	/** The pronunciation file queued by PlaySound(String), played by Study.PlaySound(). */
	String soundFile;

	public static Stat getInstance() {
		if (instance == null)
			instance = new Stat();
		return instance;
	}

	public static void deinit() {
		if (instance == null)
			return;
		instance.endSession();
		if (instance.db != null)
			instance.db.close();
		if (instance.dict != null)
			instance.dict.close();
		instance.db = null;
		instance.dict = null;
	}

	private static SQLiteDatabase open(String path, int flags) {
		return SQLiteDatabase.openDatabase(path, null, flags, keepFile);
	}

	private static long num(SQLiteDatabase d, String sql, String... args) {
		Cursor c = d.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private static String info(SQLiteDatabase d, String key) {
		Cursor c = d.rawQuery("SELECT value FROM info WHERE key=?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static long infoNum(SQLiteDatabase d, String key) {
		String v = info(d, key);
		try {
			return v == null ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long trial(String key) {
		return prefs == null ? 0 : prefs.getLong(key, 0);
	}

	private static void addTrial(String key, long n) {
		if (prefs != null)
			prefs.edit().putLong(key, trial(key) + n).apply();
	}

	private static HashSet<String> columns(SQLiteDatabase d) {
		HashSet<String> cols = new HashSet<String>();
		Cursor c = d.rawQuery("PRAGMA table_info(words)", null);
		while (c.moveToNext())
			cols.add(c.getString(1));
		c.close();
		return cols;
	}

	private static String text(Cursor c, int i) {
		String s = c.getString(i);
		return s == null ? "" : s;
	}

	// ---- the open book

	public void setStudy(String path) {
		deinitBook();
		try {
			db = open(path, SQLiteDatabase.OPEN_READWRITE);
			HashSet<String> cols = columns(db);
			for (String col : new String[] { "learnnum", "forgetnum", "rp", "nexttime" })
				if (!cols.contains(col))
					db.execSQL("ALTER TABLE words ADD COLUMN " + col + " INTEGER DEFAULT 0");
			bookName = info(db, "name");
			bookLang = info(db, "lang");
			learnSecs = infoNum(db, "learnsecs");
			bookWords = num(db, "SELECT COUNT(*) FROM words");
		} catch (SQLiteException e) {
			if (db != null)
				db.close();
			db = null;
		}
		if (bookName == null)
			bookName = "";
		if (bookLang == null)
			bookLang = "";
	}

	private void deinitBook() {
		endSession();
		if (db != null)
			db.close();
		db = null;
		bookName = bookLang = "";
		bookWords = learnSecs = testOffset = 0;
		queue.clear();
		clearWord();
	}

	private void saveInfo() {
		if (db == null)
			return;
		db.execSQL("INSERT OR REPLACE INTO info(key, value) VALUES('learnsecs', ?)", new Object[] { String.valueOf(learnSecs) });
	}

	/** 0 = supported (ver 1); 1 = older format; 2 = not readable; 3 = newer format. */
	public int checkStudyDBVer() {
		if (db == null)
			return 2;
		try {
			int ver = Integer.parseInt(info(db, "ver"));
			return ver == 1 ? 0 : ver < 1 ? 1 : 3;
		} catch (NumberFormatException e) {
			return 2;
		}
	}

	public String getDBSummary(String path) {
		SQLiteDatabase d = null;
		try {
			d = open(path, SQLiteDatabase.OPEN_READONLY);
			String name = info(d, "name");
			if (name == null)
				return "0";
			long learned = columns(d).contains("learnnum") ? num(d, "SELECT COUNT(*) FROM words WHERE learnnum>0") : 0;
			return name + "  " + num(d, "SELECT COUNT(*) FROM words") + " words, " + learned + " learned";
		} catch (SQLiteException e) {
			return "0";
		} finally {
			if (d != null)
				d.close();
		}
	}

	/** Clears the word progress of the open book; its learned time stays. */
	public void resetStudy() {
		if (db == null)
			return;
		db.execSQL("UPDATE words SET learnnum=0, forgetnum=0, rp=0, nexttime=0");
		queue.clear();
		clearWord();
	}

	public String getStudyBookName() {
		return bookName;
	}

	public String getStudyLang() {
		return bookLang;
	}

	public long getBookWords() {
		return bookWords;
	}

	public long getTotalIntroducedWords() {
		return db == null ? 0 : num(db, "SELECT COUNT(*) FROM words WHERE learnnum>0");
	}

	/** Minutes learned in the book before this session. */
	public long getTotalLearnedTime() {
		return learnSecs / 60;
	}

	/** Answers given in all books (app-wide, for the trial). */
	public long getTotalLearnNum() {
		return trial("triallearnnum");
	}

	/** The minutes learned in all books once an unregistered copy has used up its trial time, else 0. */
	public long getTotalLearnTime1(boolean trial) {
		long minutes = (trial("triallearnsecs") + getSessionLearnedTime()) / 60;
		return trial && regLevel == 0 && minutes >= trialMinutes ? minutes : 0;
	}

	// ---- the session

	void beginSession(long type) {
		endSession();
		sessionType = type;
		sessionStart = SystemClock.elapsedRealtime();
		sessionTime = new SimpleDateFormat("HH:mm:ss MM-dd").format(new Date());
		introduced = reviewed = answered = answeredOk = blockOk = testOk = testFail = 0;
		lastStat = 0;
		seen.clear();
		queue.clear();
	}

	/** Adds the session's time to the book's total and the app-wide trial total, and saves it. */
	void endSession() {
		if (sessionStart == 0)
			return;
		long secs = getSessionLearnedTime();
		learnSecs += secs;
		addTrial("triallearnsecs", secs);
		sessionStart = 0;
		saveInfo();
	}

	/** The first block of ids the query gives, skipping skip rows. */
	private List<Long> ids(long skip, String sql, String... args) {
		String[] a = Arrays.copyOf(args, args.length + 1);
		a[args.length] = String.valueOf(skip);
		List<Long> list = new ArrayList<Long>();
		Cursor c = db.rawQuery(sql + " LIMIT " + blockSize + " OFFSET ?", a);
		while (c.moveToNext())
			list.add(c.getLong(0));
		c.close();
		return list;
	}

	/**
	 * The next block: due reviews and new words as newWordRole says. A test goes through the whole book before it
	 * begins again, in an order that a random multiplier (modulo a prime) shuffles for each round.
	 */
	private void fillBlock() {
		blockOk = 0;
		String order = useRandom == 1 ? "RANDOM()" : "id";
		if (isTestMode()) {
			if (testOffset >= bookWords)
				testOffset = 0;
			if (testOffset == 0)
				testOrder = useRandom == 1 ? 1 + (long) (Math.random() * 2147483646) : 1;
			List<Long> list = ids(testOffset, "SELECT id FROM words ORDER BY learnnum=0, id * ? % 2147483647",
					String.valueOf(testOrder));
			testOffset += list.size();
			queue.addAll(list);
			return;
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		List<Long> rev = ids(0, "SELECT id FROM words WHERE learnnum>0 AND nexttime<=? ORDER BY nexttime", now);
		List<Long> fresh = ids(0, "SELECT id FROM words WHERE learnnum=0 ORDER BY " + order);
		if (rev.isEmpty() && fresh.isEmpty())
			rev = ids(0, "SELECT id FROM words WHERE learnnum>0 AND nexttime<? ORDER BY nexttime", String.valueOf(forever));
		if (newWordRole == 0) {
			for (int i = 0; i < blockSize; i++) {
				if (i < rev.size())
					queue.add(rev.get(i));
				if (i < fresh.size())
					queue.add(fresh.get(i));
			}
		} else {
			queue.addAll(newWordRole == 1 ? fresh : rev);
			queue.addAll(newWordRole == 1 ? rev : fresh);
		}
		while (queue.size() > blockSize)
			queue.removeLast();
	}

	private void clearWord() {
		wordId = -1;
		word = voice = mean = sample = rel = "";
		learn = forget = rp = 0;
		showPos = 0;
		choices = new String[] { "", "", "" };
	}

	/** Makes the head of the queue the current word, filling a new block when it is empty. */
	void nextWord() {
		clearWord();
		if (db == null)
			return;
		if (queue.isEmpty())
			fillBlock();
		if (queue.isEmpty())
			return;
		Cursor c = db.rawQuery("SELECT id, word, voice, mean, sample, rel, learnnum, forgetnum, rp FROM words WHERE id=?",
				new String[] { String.valueOf(queue.poll()) });
		if (c.moveToFirst()) {
			wordId = c.getLong(0);
			word = text(c, 1);
			voice = text(c, 2);
			mean = text(c, 3);
			sample = text(c, 4);
			rel = text(c, 5);
			learn = c.getInt(6);
			forget = c.getInt(7);
			rp = c.getInt(8);
		}
		c.close();
		if (isChooseType()) {
			showPos = (long) (Math.random() * 4);
			String col = (sessionType & 0xf) == 2 || (sessionType & 0xf) == 7 ? "word" : "mean";
			c = db.rawQuery("SELECT " + col + " FROM words WHERE id<>? AND " + col + "<>? ORDER BY RANDOM() LIMIT 3",
					new String[] { String.valueOf(wordId), col.equals("word") ? word : mean });
			for (int i = 0; c.moveToNext(); i++)
				choices[i] = text(c, 0);
			c.close();
		}
	}

	boolean isChooseType() {
		long t = sessionType & 0xf;
		return t == 1 || t == 2 || t == 6 || t == 7;
	}

	/** Records the answer to the current word. "Know" raises rp and the review interval, "don't know" resets them. */
	void answer(boolean known) {
		if (wordId < 0)
			return;
		answered++;
		addTrial("triallearnnum", 1);
		lastStat = known ? 1 : 2;
		if (known)
			answeredOk++;
		if (seen.add(wordId)) {
			if (learn > 0)
				reviewed++;
			else if (!isTestMode())
				introduced++;
		}
		if (isTestMode() || isChooseType()) {
			if (known)
				testOk++;
			else
				testFail++;
		}
		if (isTestMode())
			return;
		long now = System.currentTimeMillis() / 1000, next = now;
		learn++;
		if (known) {
			rp = Math.min(99, rp + (100 - rp) / 2);
			next = now + 43200L * 100 / (100 - rp);
			blockOk++;
		} else {
			forget++;
			rp = 0;
			queue.add(wordId);
		}
		saveWord(next);
	}

	private void saveWord(long next) {
		db.execSQL("UPDATE words SET learnnum=?, forgetnum=?, rp=?, nexttime=? WHERE id=?",
				new Object[] { learn, forget, rp, next, wordId });
	}

	/** Remember today (the word comes again tomorrow) or forever (never again). */
	void remember(boolean always) {
		if (wordId < 0)
			return;
		while (queue.remove(Long.valueOf(wordId)))
			;
		long next = forever;
		if (always) {
			rp = 100;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			next = cal.getTimeInMillis() / 1000;
		}
		saveWord(next);
	}

	boolean hasWord() {
		return wordId >= 0;
	}

	public long getSessionType() {
		return sessionType;
	}

	public boolean isTestMode() {
		return (sessionType & 0x10) != 0;
	}

	public String getSessionTime() {
		return sessionTime;
	}

	/** Seconds learned in the running session. */
	public long getSessionLearnedTime() {
		return sessionStart == 0 ? 0 : (SystemClock.elapsedRealtime() - sessionStart) / 1000;
	}

	/** The last answer: 0 none, 1 known or right, 2 not known or wrong. */
	public long getLastStudyStat() {
		return lastStat;
	}

	public void setUseRandomWord(int order) {
		useRandom = order;
	}

	public void setStudyNewWordAppearRole(int role) {
		newWordRole = role;
	}

	public long getIntroduceNum() {
		return introduced;
	}

	public int getReviewNum() {
		return reviewed;
	}

	public int getWordNum() {
		return seen.size();
	}

	public int getAllWordOkNum() {
		return answeredOk;
	}

	public int getAllStudiedNum() {
		return answered;
	}

	public int getBlockWordOkNum() {
		return blockOk;
	}

	public int getTestOkNum() {
		return testOk;
	}

	public int getTestFailNum() {
		return testFail;
	}

	public String getStudyWord() {
		return word;
	}

	public String getStudyWordVoice() {
		return voice;
	}

	public String getStudyWordMean() {
		return mean;
	}

	public String getStudyWordSample() {
		return sample;
	}

	public String getStudyWordRel() {
		return rel;
	}

	public int getWordLearnNum() {
		return learn;
	}

	public int getWordForgetNum() {
		return forget;
	}

	public int getWordRp() {
		return rp;
	}

	/** Place 0..3 of the answer among the four choices. */
	public long getWordShowPos() {
		return showPos;
	}

	/** Wrong choice 0..2: meanings in types 1/6, words in 2/7. */
	public String getChooseItem(int i) {
		return choices[i];
	}

	// ---- the built-in dictionary

	public void setDict(String path) {
		if (dict != null)
			dict.close();
		dict = null;
		try {
			dict = open(path, SQLiteDatabase.OPEN_READONLY);
			info(dict, "lang");
		} catch (SQLiteException e) {
			if (dict != null)
				dict.close();
			dict = null;
		}
	}

	public boolean isLoadedDict() {
		return dict != null;
	}

	public String getDictLang() {
		String lang = dict == null ? null : info(dict, "lang");
		return lang == null ? "" : lang;
	}

	private String dictField(String w, String col) {
		if (dict == null)
			return "";
		Cursor c = dict.rawQuery("SELECT " + col + " FROM words WHERE word=? COLLATE NOCASE LIMIT 1", new String[] { w });
		try {
			return c.moveToFirst() ? text(c, 0) : "";
		} finally {
			c.close();
		}
	}

	public String getDictWordMean(String w) {
		return dictField(w, "mean");
	}

	public String getDictWordVoice(String w) {
		return dictField(w, "voice");
	}

	public String getDictWordSample(String w) {
		return dictField(w, "sample");
	}

	// ---- voice and speech

	private static File voiceDir() {
		return new File(Study.getWordstudyPath() + "/voice");
	}

	/** The voice library: a folder voice/ with <word>.wav files. */
	public static boolean isVoiceFileAvailable() {
		String[] files = voiceDir().list();
		return files != null && files.length > 0;
	}

	/** Notes whether the voice library is there now (isVoiceReady reports it). */
	public static void isLoadedVoice() {
		voiceLoaded = isVoiceFileAvailable();
	}

	public static boolean isVoiceReady(Word word) {
		isLoadedVoice();
		return voiceLoaded || voiceFlags > 0;
	}

	public static void initVoice(Word word) {
		prefs = PreferenceManager.getDefaultSharedPreferences(word);
		PackageManager pm = word.getPackageManager();
		ttsFlags = 0;
		try {
			pm.getPackageInfo("com.google.tts", 0);
			ttsFlags |= 1;
			voiceFlags |= 1;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!pm.queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty()
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
			ttsFlags |= 2;
	}

	/** Queues the pronunciation file of the word, when the voice library has it. */
	public void PlaySound(String w) {
		File f = new File(voiceDir(), w + ".wav");
		soundFile = f.exists() ? f.getPath() : null;
	}

	// ---- device and registration

	public void setIMEI(TelephonyManager tm) {
		imei = tm.getDeviceId();
		if (imei == null)
			imei = "";
		try {
			CellLocation loc = tm.getCellLocation();
			if (loc instanceof GsmCellLocation && ((GsmCellLocation) loc).getCid() >= 0)
				cellId = String.valueOf(((GsmCellLocation) loc).getCid());
		} catch (SecurityException e) {
		}
	}

	public void setMAC(WifiInfo info) {
		String m = info == null ? null : info.getMacAddress();
		mac = m == null ? "" : "N" + m.replace(":", "").replace("-", "").toUpperCase();
	}

	public static String getCellId() {
		return cellId;
	}

	/** The device id for the book server: the IMEI, else the MAC as Word shows it. */
	public static String getStudyId() {
		Stat s = getInstance();
		return s.imei.length() > 0 ? s.imei : s.mac;
	}

	private static boolean verify(String sn, String id) {
		if (id.length() == 0)
			return false;
		try {
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(regKey, Base64.DEFAULT))));
			sig.update(id.getBytes("UTF-8"));
			return sig.verify(Base64.decode(sn, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public void setRegSN(String sn) {
		regLevel = sn.length() > 0 && (verify(sn, imei) || verify(sn, mac)) ? 1 : 0;
	}

	public void setRegUser(String user) {
		regUser = user;
	}

	public String getRegUserName() {
		return regUser;
	}
}
