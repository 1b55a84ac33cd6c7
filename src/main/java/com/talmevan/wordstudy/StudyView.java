/*
 * Runs the word study screen. onCreate builds most views in code inside a layout loaded from
 * resources, applies font, colour and behaviour preferences, starts a session on the shared Study
 * object and registers itself as that object's callback. Study then calls back refreshView,
 * speakWord and getAudioManager. refreshStats redraws the screen from Study's word status (0, 1 or
 * 2) and from the low four bits of the session type held by the shared Stat object. A daemon Timer
 * runs a CountdownTask built with this activity every second, and tickCountdown uses those ticks
 * to time out unanswered questions. onDestroy cancels the timer and shuts the speech engine down.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.dict.MDict;
import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import support.BtnFiveClickListener;
import support.BtnFourClickListener;
import support.BtnOneClickListener;
import support.BtnThreeClickListener;
import support.ChooseItemClickListener;
import support.CountdownTask;
import support.ExtendedTts;
import support.ForeverDialogListener;
import support.MiniDictDialogListener;
import support.NoDictDialogListener;
import support.SampleItemClickListener;
import support.StopStudyCancelListener;
import support.StopStudyOkListener;
import support.StudyCallback;
import support.StudyHandler;
import support.TodayDialogListener;
import support.TtsEngine;
import support.WeiboTimelineHelper;

public class StudyView extends Activity implements StudyCallback {

	RelativeLayout studyLayout;
	Button btnOne, btnThree, btnFour, btnFive;
	ProgressBar progressBar;
	TextView hintStatusView;
	TextView titleView, wordView, voiceView, statView;

	ScrollView sampleScroll, relScroll;

	LinearLayout meanLayout, relLayout;
	TextView meanView, relView, sampleView;
	ListView sampleList, chooseList;
	/**
	 * One map per sample pair, keyed by the entries of sampleKeys; refreshStats rebuilds it each
	 * time a status 0 question is drawn, and it backs the sample list's adapter.
	 */
	public List<HashMap<String, Object>> samples;
	public int chosenIndex;
	/**
	 * sampleKeys and sampleViewIds match by index: the sample text goes to listitem_title and its
	 * translation to listitem_content.
	 */
	String sampleKeys[] = { "sample", "samplemean" };
	int sampleViewIds[] = { R.id.listitem_title, R.id.listitem_content };
	/**
	 * Four option strings for chooseList; updateChoiceList overwrites all four slots in choice
	 * sessions, so the list always has four rows.
	 */
	String[] chooseItems;
	
	/**
	 * The countdown's "not counting" marker. The bar itself is driven on a 0..100 scale.
	 */
	final int notCounting = 10000;
	/**
	 * With 12 steps the bar starts at 91 on the first tick of a question and falls to 1 before the
	 * question times out; see tickCountdown.
	 */
	final int countdownSteps = 12;
	/**
	 * Read from the autocountdown preference in onCreate; when false, tickCountdown never counts
	 * down.
	 */
	private boolean autoCountdown = true;
	/**
	 * refreshStats sets this true when it draws word status 0 and false for statuses 1 and 2;
	 * tickCountdown only counts while it is true.
	 */
	public boolean questionMode = false;
	/**
	 * Holds the remaining steps, or notCounting when idle; refreshStats resets it on each new
	 * question, so the next tick restarts from countdownSteps.
	 */
	private int countdown = notCounting;
	/**
	 * Daemon timer (argument true), so its thread does not keep the process alive; onDestroy
	 * cancels it, and a cancelled Timer cannot be scheduled again.
	 */
	private Timer countdownTimer = new Timer(true);

	/**
	 * Preference colour values 1 to 12 select entries at index minus one, e.g. 2 gives BLUE and 10
	 * gives WHITE; 0 means the per-view default, and any other value is used directly as an ARGB
	 * colour.
	 */
	static final int[] colorPalette = { Color.BLACK, Color.BLUE,
		Color.CYAN, Color.DKGRAY, Color.GRAY, Color.GREEN,
		Color.LTGRAY, Color.MAGENTA, Color.RED,
		Color.WHITE, Color.TRANSPARENT/*not set*/, Color.YELLOW };

	public StudyView() {
		super();
	}
	
	private final int zeroValue = 0;
	private final int oneValue = 1;
	/**
	 * Built during construction with this activity; onCreate schedules it on countdownTimer.
	 */
	private TimerTask countdownTask = new CountdownTask(this);

	/**
	 * These static accessors let other classes that receive this activity read the private handler
	 * and speech engine.
	 */
	public static Handler getHandler(StudyView studyView) {
		return studyView.handler;
	}

	/**
	 * Returns null when onCreate created no engine or the reflective load failed.
	 */
	public static TtsEngine getTts(StudyView studyView) {
		return studyView.tts;
	}

	/**
	 * Created during construction, so it already exists before onCreate runs and before
	 * refreshView is first called.
	 */
	private Handler handler = new StudyHandler(this);

	/**
	 * The choice listener is attached to chooseList only when updateChoiceList fills it; the
	 * sample listener is attached once in onCreate.
	 */
	AdapterView.OnItemClickListener chooseClickListener = new ChooseItemClickListener(this);
	AdapterView.OnItemClickListener sampleClickListener = new SampleItemClickListener(this);

	private final int codeZero = 0;
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int defaultCode = codeTwo;

	/**
	 * Snapshot of total introduced words taken in onCreate; updateTitle adds the session's
	 * getIntroduceNum to it.
	 */
	long introducedAtStart = 0;
	public ProgressDialog progressDialog = null;
	/**
	 * Stat and Study are shared singletons. onCreate points study back at this activity, and
	 * onActivityResult does so again after a child activity returns.
	 */
	public Stat stat = Stat.getInstance();
	public Study study = Study.getInstance();

	/**
	 * Set from the choosefailstop preference in onCreate.
	 */
	public boolean stopOnFail = false;
	/**
	 * Stays null unless Stat.ttsFlags is positive and engine creation succeeds; each use in this
	 * class checks for null first.
	 */
	private TtsEngine tts = null;

	/**
	 * Advances the answer countdown by one step and times out the current question.
	 */
	public static void tickCountdown(StudyView view) {
		// Returns quietly while the bar is not bound.
		if (view.progressBar == null)
			return;
		// Any bit in the second hex digit of the session type turns the countdown off, e.g. the
		// default test mode 17 (0x11) never times out.
		if ((view.stat.getSessionType() & 0x0f0) != 0)
			return;

		// Outside question mode, or with the countdown off, the bar is refilled and the count
		// reset once the word leaves status 0; while the status is still 0 nothing changes.
		if (!view.questionMode || !view.autoCountdown) {
			if (view.study.getWordStatus() != 0) {
				view.countdown = view.notCounting;
				if (view.progressBar.getProgress() != 100) {
					view.progressBar.setProgress(100);
					view.progressBar.setSecondaryProgress(100);
				}
			}
		}
		else if (view.study.getWordStatus() == 0)
		{
			// The first tick of a question starts from countdownSteps, so with 12 steps the count
			// reads 11 after that tick.
			if (view.countdown == view.notCounting)
				view.countdown = view.countdownSteps;
			view.countdown--;
			// Reached on the thirteenth tick of a question, after the value 0 has been shown; the
			// word is reported as not known and the bar is left as it was.
			if (view.countdown == -1) {
				view.study.WordKnow(false);
				return;
			} else
			{
				// Progress is rounded down to tens plus small offsets: count 11 gives
				// 10*(110/12)+1 = 91 with secondary 95, count 6 gives 51 and 55, and count 0 gives
				// 1 and 5.
				view.progressBar.setProgress(10*(view.countdown*10/view.countdownSteps) + 1);
				view.progressBar.setSecondaryProgress(10*(view.countdown*10/view.countdownSteps)+5);
			}
		}
		else
		{
			// Still in question mode but the word has left status 0: stop counting and refill the
			// bar.
			view.countdown = view.notCounting;
			if (view.progressBar.getProgress() != 100) {
				view.progressBar.setProgress(100);
				view.progressBar.setSecondaryProgress(100);
			}
		}
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studyview);

		// Must come before BeginSession below, so Study reports to this activity from the start of
		// the session.
		study.activity = this;
		study.setCallback(this);
		// Called with -1 here and again in onActivityResult.
		MDict.setMddsWithDictID(-1);

		// Placeholder labels; updateChoiceList replaces all four before the list is shown.
		chooseItems = new String[] { "1", "2", "3", "4" };

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String wordlines = prefs.getString("wordlines", "1");

		this.studyLayout = (RelativeLayout) this.findViewById(R.id.studylayout);
		//set layout bg color
		int bgcolor = 0;
		// A non-numeric stored value makes parseInt throw here, outside the try block further
		// down.
		int bgcolorIndex=Integer.parseInt(prefs.getString("studyviewbgcolor", "0"));
		// An index from 1 to 12 picks from colorPalette and another nonzero value is a raw colour;
		// 0 leaves bgcolor at 0, the same int as Color.TRANSPARENT, and that value is applied
		// because it differs from WHITE.
		if (bgcolorIndex > 0 && bgcolorIndex <= 12)
		{
			bgcolor=colorPalette[bgcolorIndex-1];
		}
		else if (bgcolorIndex != 0)
		{
			bgcolor = bgcolorIndex;
		}
		// A result equal to WHITE (index 10, or raw -1) leaves the layout's own background in
		// place.
		if (bgcolor!= Color.WHITE)
			this.studyLayout.setBackgroundColor(bgcolor);

		this.btnOne = (Button) this.findViewById(R.id.btn_one);
		this.btnThree = (Button) this.findViewById(R.id.btn_three);
		this.btnFour = (Button) this.findViewById(R.id.btn_four);
		this.btnFive = (Button) this.findViewById(R.id.btn_five);
		this.btnOne.setOnClickListener(btnOneListener);
		this.btnThree.setOnClickListener(btnThreeListener);
		this.btnFour.setOnClickListener(btnFourListener);
		this.btnFive.setOnClickListener(btnFiveListener);
		
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		this.hintStatusView = (TextView) this.findViewById(R.id.hintstatus);
		// The hint bar gets a fixed id, and that id must match the one named in the ABOVE rule
		// that places the study layout above it.
		this.hintStatusView.setId(10003);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ABOVE, 10003);
		this.studyLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams lp;
		LinearLayout.LayoutParams params;

		this.titleView = new TextView(this);
		this.titleView.setSingleLine(true);
		this.titleView.setGravity(Gravity.CENTER);
		// Fixed ids 10000 to 10002 for the title, word and pronunciation views let later views be
		// placed with BELOW rules that name those numbers.
		this.titleView.setId(10000);
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.studyLayout.addView(this.titleView, lp);

		this.wordView = new TextView(this);
		this.wordView.setBackgroundColor(Color.TRANSPARENT);
		this.wordView.setId(10001);
		this.wordView.setPadding(20, 2, 10, 20);
		this.wordView.setTextAppearance(this, R.style.study_word_style);
		this.wordView.setBackgroundResource(R.drawable.round_edges);
		// A stored 0 falls back to the same default as a missing preference; the other font sizes
		// below follow the same rule.
		int wordfontsize = Integer.parseInt(prefs.getString("wordfontsize", "28"));
		if (wordfontsize == 0)
			wordfontsize = 28;
		this.wordView.setTextSize(wordfontsize);
		int wordfontcolor = Integer
				.parseInt(prefs.getString("wordfontcolor", "0"));
		// 0 means the default BLUE; any value outside 1 to 12 other than 0 passes through as a raw
		// colour.
		if (wordfontcolor == 0)
			wordfontcolor = Color.BLUE;
		else if (wordfontcolor>0 && wordfontcolor<=12)
			wordfontcolor = colorPalette[wordfontcolor-1]; 
		// A final WHITE skips setTextColor and keeps the colour from study_word_style.
		if (wordfontcolor !=Color.WHITE)//default is white
			this.wordView.setTextColor(wordfontcolor);
		this.wordView.setOnClickListener(wordClickListener);

		this.voiceView = new TextView(this);
		this.voiceView.setId(10002);
		this.voiceView.setBackgroundColor(Color.TRANSPARENT);
		int wordvoicefontsize = Integer.parseInt(prefs.getString(
				"wordvoicefontsize", "18"));
		if (wordvoicefontsize == 0)
			wordvoicefontsize = 18;
		this.voiceView.setTextSize(wordvoicefontsize);
		int wordvoicefontcolor = Integer.parseInt(prefs.getString(
				"wordvoicefontcolor", "0"));
		if (wordvoicefontcolor == 0)
			wordvoicefontcolor = Color.CYAN;
		else if (wordvoicefontcolor>0 && wordvoicefontcolor<=12)
			wordvoicefontcolor = colorPalette[wordvoicefontcolor-1]; 
		if (wordvoicefontcolor !=Color.WHITE)//default is white
			this.voiceView.setTextColor(wordvoicefontcolor);

		this.statView = new TextView(this);
		this.statView.setBackgroundColor(Color.TRANSPARENT);
		
		this.meanView = new TextView(this);
		this.meanView.setBackgroundColor(Color.TRANSPARENT);
		int wordmeanfontsize = Integer.parseInt(prefs.getString(
				"wordmeanfontsize", "24"));
		if (wordmeanfontsize == 0)
			wordmeanfontsize = 24;
		this.meanView.setTextSize(wordmeanfontsize);
		int wordmeanfontcolor = Integer.parseInt(prefs.getString(
				"wordmeanfontcolor", "0"));
		if (wordmeanfontcolor == 0)
			wordmeanfontcolor = Color.GREEN;
		else if (wordmeanfontcolor>0 && wordmeanfontcolor<=12)
			wordmeanfontcolor = colorPalette[wordmeanfontcolor-1]; 
		if (wordmeanfontcolor !=Color.WHITE)//default is white
			this.meanView.setTextColor(wordmeanfontcolor);

		this.relView = new TextView(this);
		this.relView.setBackgroundColor(Color.TRANSPARENT);
		int wordrelfontsize = Integer.parseInt(prefs.getString(
				"wordsamplefontsize", "18"));// keep same with samplefontsize
		if (wordrelfontsize == 0)
			wordrelfontsize = 18;
		this.relView.setTextSize(wordrelfontsize);
		int wordrelfontcolor = Integer.parseInt(prefs.getString(
				"wordsamplefontcolor", "-1"));
		// The default "-1" is neither 0 nor in 1 to 12, so it stays as the raw colour 0xFFFFFFFF,
		// which equals WHITE, and setTextColor is skipped; an explicit 0 also ends as WHITE.
		if (wordrelfontcolor == 0)
			wordrelfontcolor = Color.WHITE;
		else if (wordrelfontcolor>0 && wordrelfontcolor<=12)
			wordrelfontcolor = colorPalette[wordrelfontcolor-1];
		if (wordrelfontcolor !=Color.WHITE)//default is white
			this.relView.setTextColor(wordrelfontcolor);

		this.sampleView = new TextView(this);
		this.sampleView.setBackgroundColor(Color.TRANSPARENT);
		int wordsamplefontsize = Integer.parseInt(prefs.getString(
				"wordsamplefontsize", "18"));
		if (wordsamplefontsize == 0)
			wordsamplefontsize = 18;
		this.sampleView.setTextSize(wordsamplefontsize);
		int wordsamplefontcolor = Integer.parseInt(prefs.getString(
				"wordsamplefontcolor", "-1"));
		if (wordsamplefontcolor == 0)
			wordsamplefontcolor = Color.WHITE;
		else if (wordsamplefontcolor>0 && wordsamplefontcolor<=12)
			wordsamplefontcolor = colorPalette[wordsamplefontcolor-1];
		if (wordsamplefontcolor !=Color.WHITE)//default is white
			this.sampleView.setTextColor(wordsamplefontcolor);

		this.sampleList = new ListView(this);
		this.sampleList.setBackgroundColor(Color.TRANSPARENT);
		sampleList.setOnItemClickListener(this.sampleClickListener);
		
		this.chooseList = new ListView(this);
		this.chooseList.setBackgroundColor(Color.TRANSPARENT);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 10000);// titleView.getId());
		lp.leftMargin = 3;
		lp.setMargins(5, 2, 5, 2);
		this.studyLayout.addView(wordView, lp);

		// Acts on the round_edges drawable set above; alpha 50 out of 255 leaves the word box
		// mostly transparent.
		this.wordView.getBackground().setAlpha(50);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 10001);
		lp.leftMargin = 3;
		lp.topMargin = 2;
		studyLayout.addView(voiceView, lp);

		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.BELOW, 10000);// titleView.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = 3;
		lp.rightMargin = 3;
		// statView sits at the right under the title, beside the word view; the showwordhint
		// preference controls its visibility.
		studyLayout.addView(statView, lp);

		// One LayoutParams object, filling the space below the pronunciation view, is shared by
		// both scroll views and both lists, so all four occupy the same area; refreshStats and
		// updateChoiceList choose which ones are visible.
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, 10002);
		params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		this.sampleScroll = new ScrollView(this);
		this.relScroll = new ScrollView(this);

		this.sampleScroll.setVerticalScrollBarEnabled(true);
		this.relScroll.setVerticalScrollBarEnabled(true);

		this.meanLayout = new LinearLayout(this);
		this.meanLayout.setOrientation(LinearLayout.VERTICAL);
		// meanLayout lives inside sampleScroll, so toggling sampleScroll shows or hides meanView.
		this.sampleScroll.addView(meanLayout);
		
		meanLayout.addView(this.meanView, params);
		
		this.relLayout= new LinearLayout(this);
		this.relLayout.setOrientation(LinearLayout.VERTICAL);
		this.relScroll.addView(relLayout);
		this.relLayout.addView(this.relView, params);
		
		this.studyLayout.addView(sampleScroll, lp);
		this.studyLayout.addView(relScroll, lp);

		// Views added later are drawn above earlier ones in the same area, so chooseList is
		// topmost.
		this.studyLayout.addView(this.sampleList, lp);
		this.studyLayout.addView(this.chooseList, lp);

		// The bar starts full; tickCountdown lowers it only during a counted question.
		this.progressBar.setProgress(100);
		this.progressBar.setSecondaryProgress(100);

		// These four views open the menu built in onCreateContextMenu.
		registerForContextMenu(this.wordView);
		registerForContextMenu(this.meanView);
		registerForContextMenu(this.relView);
		registerForContextMenu(this.sampleView);

		String studylang = stat.getStudyLang();
		// Only the English study language loads the bundled font asset for the pronunciation view.
		if (studylang.equals("en")) {
			Typeface typeFaceword = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "fonts/WSEnVoice.ttf");
			this.voiceView.setTypeface(typeFaceword);
		}

		// Taken before the session starts, so the title can add this session's introductions to
		// it.
		this.introducedAtStart = this.stat.getTotalIntroducedWords();
		this.updateTitle();

		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// A delta of 0 only applies the stored volume and writes nothing back.
			adjustSoundVolume(0);

			//autosound
			String autosound = prefs.getString("autosound", "0");
			// Values other than 0, 1 and 2 leave Study's auto-sound setting untouched.
			if (autosound.equals("0"))
				study.setAutoSound(0);
			else if (autosound.equals("1"))
				study.setAutoSound(1);
			else if (autosound.equals("2"))
				study.setAutoSound(2);

			//choosefail
			if (prefs.getBoolean("choosefailstop", false))
				stopOnFail = true;
			else
				stopOnFail = false;

			//autocountdown
			if (prefs.getBoolean("autocountdown", true))
				autoCountdown = true;
			else
				autoCountdown = false;

			//recallstudy
			if (prefs.getBoolean("recallstudymode", false))
				study.setRecallStudy(1);
			else
				study.setRecallStudy(0);
			
			//wordhint
			if (prefs.getBoolean("showwordhint", true))
				this.statView.setVisibility(View.VISIBLE);
			else
				this.statView.setVisibility(View.INVISIBLE);

			//firstwordorder
			String firstwordorder = prefs.getString("firstwordorder", "0");
			// A non-numeric value leaves worder at 0; the same holds for newwordappearrole below.
			int worder = 0;
			try {
				worder = Integer
						.valueOf(firstwordorder);
			} catch (Exception e1) {
			}
			this.stat.setUseRandomWord(worder);

			//newwordappearrole
			String newwordappearrole = prefs.getString(
					"newwordappearrole", "0");
			worder = 0;
			try {
				worder = Integer
						.valueOf(newwordappearrole);
			} catch (Exception e1) {
			}
			this.stat.setStudyNewWordAppearRole(worder);
						
			// Study mode starts the session with studymode (default 0), test mode with testmode
			// (default 17). A non-numeric value throws, skips the rest of this block and puts the
			// exception message into sampleView; execution then continues after the catch.
			if (prefs.getBoolean("lastlearnmode", true))
			{
				this.setTitle(R.string.study_name);
				this.study.BeginSession(Integer.parseInt(prefs.getString("studymode", "0")));
			}
			else
			{
				this.setTitle(R.string.test_name);
				this.study.BeginSession(Integer.parseInt(prefs.getString("testmode", "17")));					
			}

		} catch (Exception e) {
			this.sampleView.setText(e.getMessage());
		}

		// Draws the screen from the state that BeginSession left.
		this.refreshStats();

		// Bit 1 of ttsFlags selects ExtendedTts; any other positive value loads a class by name
		// and calls its static getGoogleTTS(Context, Locale) by reflection.
		if (Stat.ttsFlags > 0)
		{
			System.err.println("!!!!Begin TTS Create: Have TTS Installed");
			Locale locale = new Locale("EN");
			String db_lang = stat.getStudyLang().toLowerCase();
			System.err.println("TTS study db lang " + db_lang);
			// Language codes without a branch below keep Locale.US.
			locale = Locale.US;
			if (db_lang.equals("en"))// english
				locale = Locale.US;
			else if (db_lang.equals("fr"))// french
				locale = Locale.FRENCH;
			else if (db_lang.equals("de"))// german
				locale = Locale.GERMAN;
			else if (db_lang.equals("es"))// spanish
				locale = new Locale("es");
			else if (db_lang.equals("jp"))// japanese
				locale = Locale.JAPAN;
			else if (db_lang.equals("kr"))// korean
				locale = Locale.KOREAN;
			else if (db_lang.equals("it"))// italian
				locale = Locale.ITALIAN;
			
			System.err.println("TTS use local " + locale.toString());
			
			if ((Stat.ttsFlags&1) == 1)
			{
								System.err.println("!!!!Use TTS Extended Service");
								tts = new ExtendedTts(this,  locale);
			}
			else
			{
								System.err.println("!!!!Use Default Google TTS Engine");
								// Any reflection or invocation failure is printed and leaves tts
								// null, so speakWord then does nothing.
								try
								{
									Class<?> ttsClass = getClassLoader().loadClass("com.talmevan.wordstudy.TTSGoogle");
									Method getTTS = ttsClass.getMethod("getGoogleTTS",Context.class, Locale.class);
									tts=(TtsEngine)getTTS.invoke(null,this,locale);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
			}
		}
		
		// The first tick comes after one second and then every second, on the timer's own thread
		// rather than the UI thread.
		countdownTimer.schedule(countdownTask, 1000, 1000);// auto countdown

		// check dict installed or not
		String bookName = stat.getStudyBookName();
		// No check is made when the book name is null or equals the fixed literal here, compared
		// ignoring case.
		if (bookName != null && !bookName.equalsIgnoreCase("\u9ed8\u8ba4\u4f53\u9a8c\u5355\u8bcd")) {
			String dictfile = Study.getWordstudyPath() + "/" + "dict.edb";
			File dictFile = new File(dictfile);
			// A missing dict.edb only shows a long toast; the session still runs.
			if (!dictFile.exists()) {
				Toast.makeText(StudyView.this, R.string.str_nodict_study,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public final AudioManager getAudioManager() {

		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public final void refreshView() {
		// Only queues an empty message with code 1 on the activity's StudyHandler; no view is
		// touched in this call.
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void speakWord() {
		// Speaks the current study word, and stays silent when no engine exists.
		if (this.tts != null)
			this.tts.speak(this.stat.getStudyWord());
	}

	private void updateTitle() {
		titleView.setSingleLine(true);
		String s = this.stat.getStudyBookName();

		// The word count is introducedAtStart plus the words introduced in this session, shown
		// against the book's total.
		String text1 = " " + getResources().getString(R.string.words,
				this.introducedAtStart + this.stat.getIntroduceNum(), this.stat.getBookWords());

		// Operator precedence divides only the session time by 60 before the add; the sum is then
		// split into quotient and remainder by 60 for usetime, e.g. 125 gives 2 and 5.
		long time1 = (this.stat.getTotalLearnedTime()+this.stat.getSessionLearnedTime()/60);
		String text2 = " " + getResources().getString(R.string.usetime, time1/60, time1%60);

		s += text1;
		s += text2;

		titleView.setText(s);
	}

	public final void refreshStats() {
		this.updateTitle();

		String s = String.format(getResources().getString(R.string.str_wordinfo), this.stat
				.getWordLearnNum(), this.stat.getWordForgetNum(), this.stat
				.getWordRp(), "%");
		this.statView.setText(s);

		s = String.format(getResources().getString(R.string.str_hintstatus),
				this.stat.getAllWordOkNum(),
				this.stat.getAllStudiedNum(),
				this.stat.getBlockWordOkNum(), this.stat.getReviewNum(),
				this.stat.getIntroduceNum(), this.stat.getTestOkNum(),
				this.stat.getTestFailNum());
		this.hintStatusView.setText(s);
		// Status 0 draws a question; 1 and 2 draw the answer with different button sets; any other
		// value leaves the widgets in the switch untouched.
		switch (this.study.getWordStatus()) {
		case 0:
			// Entering status 0 resets the countdown, so each new question restarts from
			// countdownSteps on the next tick.
			this.questionMode = true;
			this.countdown = notCounting;
			String s1 = this.stat.getStudyWord();
			this.wordView.setText(s1);
			this.voiceView.setText(this.stat.getStudyWordVoice());

			this.meanView.setText(this.stat.getStudyWordMean());
			this.sampleScroll.setVisibility(View.INVISIBLE);
			s = this.stat.getStudyWordSample();
			if (s.length()!=0)
			{
				// samples come as alternating sample / translation lines
				String[] data = s.split("\n");
				this.samples = new ArrayList<HashMap<String, Object>>();
				// Lines are taken in pairs and an odd trailing line is dropped, e.g. "a\nA\nb"
				// gives one row (a, A).
				for (int h = 0; h < data.length/2; h++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("sample", data[h*2]);
					map.put("samplemean", data[h*2 + 1]);
					this.samples.add(map);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(this, this.samples,
						R.layout.simple_list_item_2_samples, this.sampleKeys, this.sampleViewIds);
				this.sampleList.setAdapter(adapter);
			}
			else
			{
				// With no samples the list gets a single row with an empty sample and the no-data
				// text as its translation; s becomes that text, so sampleView shows it too.
				s = getResources().getString(R.string.str_nodata_sample);
				this.samples = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("samplemean", getResources().getString(R.string.str_nodata_sample));
				map.put("sample","");
				this.samples.add(map);
				SimpleAdapter adapter = new SimpleAdapter(this, this.samples,
						R.layout.simple_list_item_2_samples, this.sampleKeys, this.sampleViewIds);
				this.sampleList.setAdapter(adapter);
			}
			// In the sample case s still holds the raw sample text here, rendered as HTML.
			this.sampleView.setText(Html.fromHtml(s));
			this.sampleList.setVisibility(View.INVISIBLE);

			s1 = this.stat.getStudyWordRel();
			if (s1.length()==0)
				s1 = getResources().getString(R.string.str_nodata_rel);
			this.relView.setText(s1);
			this.relScroll.setVisibility(View.INVISIBLE);
			
			// Low nibbles 5 to 9 hide the word during the question; statuses 1 and 2 make it
			// visible again.
			if ((this.stat.getSessionType() & 0x00f) == 5
					|| (this.stat.getSessionType() & 0x00f) == 7
					|| (this.stat.getSessionType() & 0x00f) == 6
					|| (this.stat.getSessionType() & 0x00f) == 8
					|| (this.stat.getSessionType() & 0x00f) == 9)
				this.wordView.setVisibility(View.INVISIBLE);

			//to choose mode
			if ((this.stat.getSessionType() & 0xf) == 2
					|| (this.stat.getSessionType() & 0xf) == 1
					|| (this.stat.getSessionType() & 0xf) == 7
					|| (this.stat.getSessionType() & 0xf) == 6) {
				// Low nibbles 1, 2, 6 and 7 are choice sessions; for them the hint bar shows only
				// the test ok and fail counts.
				s = String
						.format(
								getResources().getString(R.string.str_hintstatus1),
								this.stat.getTestOkNum(),
								this.stat.getTestFailNum());
				this.hintStatusView.setText(s);

				// For 2 and 7 the meaning takes the word's place, the pronunciation is hidden and
				// the options are words; 1 and 6 keep the word and offer meanings.
				if ((this.stat.getSessionType() & 0xf) == 2
						|| (this.stat.getSessionType() & 0xf) == 7)
				{				
					this.wordView.setText(this.stat.getStudyWordMean());
					this.voiceView.setVisibility(View.INVISIBLE);
				}
				
				// wrong items before the answer, then the answer, then the remaining wrong items
				String chooseitems = "";
				// getWordShowPos is the answer's zero-based slot, and this loop leaves i equal to
				// it. With slot 2 and distractors c0, c1, c2 the lines read 1.c0, 2.c1, 3.answer,
				// 4.c2.
				int i = 0;
				for (i = 0; i < this.stat.getWordShowPos(); i++) {
					String item = String.valueOf(i + 1) + "." +this.stat.getChooseItem(i);
					if (chooseitems.length()>0)
						chooseitems = chooseitems + "\n" + item;
					else
						chooseitems = item;
				}
				
				String allItems;
				switch ((int) this.stat.getSessionType() & 0x0f) {
				case 1:
				case 6:
					allItems = String.valueOf(i + 1) + "." + this.stat.getStudyWordMean();
					break;
				case 2:
				case 7:
					allItems = String.valueOf(i + 1) + "." + this.stat.getStudyWord();
					break;
				default:
					allItems = String.valueOf(i + 1) + "." + this.stat.getStudyWordMean();
					break;
				}
				if (chooseitems.length() > 0)
					allItems = chooseitems + "\n" + allItems;
				
				// Continues the distractor index from the slot and numbers each entry one higher
				// to skip the answer's number; a slot from 0 to 3 always yields four lines.
				for (; i < 3; i++)
				{
					String item = String.valueOf(i + 2) + "." +this.stat.getChooseItem(i);
					if (allItems.length()>0)
						allItems = allItems + "\n" + item;
					else
						allItems = item;
				}
				// meanView holds the same numbered text that updateChoiceList puts into
				// chooseList's rows.
				this.meanView.setText(allItems);

				this.btnOne.setText(getResources().getString(
						R.string.str_btn1_choose));
				this.btnOne.setVisibility(View.VISIBLE);

				this.btnThree.setText(getResources().getString(
						R.string.str_btn3_choose));
				this.btnThree.setVisibility(View.VISIBLE);

				this.btnFour.setText(getResources().getString(
						R.string.str_btn4_choose));
				this.btnFour.setVisibility(View.VISIBLE);
				
				this.btnFive.setText(getResources().getString(R.string.str_btn5_choose));
				this.btnFive.setVisibility(View.VISIBLE);

				this.sampleScroll.setVisibility(View.INVISIBLE);
			} else {
				// Low nibbles 3 and 4 get the spell label, and 3 also shows the meaning in the
				// word slot; other sessions get the know and voice labels.
				if ((this.stat.getSessionType() & 0xf) != 3
						&& (this.stat.getSessionType() & 0xf) != 4) {
					this.btnOne.setText(getResources().getString(
							R.string.str_btn1_know));
					this.btnFour.setText(getResources().getString(
							R.string.str_btn4_voice));
					this.btnFour.setVisibility(View.VISIBLE);
				} else {
					if ((this.stat.getSessionType() & 0xf) == 3)
					{				
						this.wordView.setText(this.stat.getStudyWordMean());
						this.voiceView.setVisibility(View.INVISIBLE);
					}
					this.btnOne.setText(getResources().getString(
							R.string.str_btn1_spell));
				}
				this.btnThree.setVisibility(View.VISIBLE);
				this.btnThree.setText(getResources().getString(
						R.string.str_btn3_unknow));
				this.btnFive.setText(getResources().getString(R.string.str_btn5_sample));
				// btnFive stays hidden while a non-choice question is open.
				this.btnFive.setVisibility(View.INVISIBLE);
				this.sampleScroll.setVisibility(View.INVISIBLE);
			}
			
			btnOne.setVisibility(View.VISIBLE);

			sampleList.setVisibility(View.INVISIBLE);
			this.relScroll.setVisibility(View.INVISIBLE);

			break;
		// Statuses 1 and 2 show one lower panel: samples take priority over related words, and
		// otherwise the meaning scroll shows.
		case 1:
			questionMode = false;
			s1 = this.stat.getStudyWord();
			this.wordView.setText(s1);
			this.wordView.setVisibility(View.VISIBLE);

			this.voiceView.setVisibility(View.VISIBLE);
			this.sampleScroll.setVisibility(View.INVISIBLE);
			this.meanView.setText(this.stat.getStudyWordMean());
			if (this.study.isShowSample())
			{
				this.sampleScroll.setVisibility(View.INVISIBLE);
				sampleList.setVisibility(View.VISIBLE);
				this.relScroll.setVisibility(View.INVISIBLE);
			}
			else if (this.study.isShowRel())
			{
				this.sampleScroll.setVisibility(View.INVISIBLE);
				sampleList.setVisibility(View.INVISIBLE);
				this.relScroll.setVisibility(View.VISIBLE);
			}
			else
			{
				this.sampleScroll.setVisibility(View.VISIBLE);
				sampleList.setVisibility(View.INVISIBLE);
				this.relScroll.setVisibility(View.INVISIBLE);
			}

			this.btnOne.setText(getResources().getString(
					R.string.str_btn1_ok));
			this.btnThree.setText(getResources().getString(
					R.string.str_btn3_fail));
			
			// btnFour and btnFive carry the str_btn_mean label while their own panel is on screen,
			// and their panel's name otherwise.
			if (this.study.isShowRel())
				this.btnFour.setText(getResources().getString(R.string.str_btn_mean));
			else
				this.btnFour.setText(getResources().getString(R.string.str_btn4_rel));

			this.btnFour.setVisibility(View.VISIBLE);
			
			if (this.study.isShowSample())
				this.btnFive.setText(getResources().getString(R.string.str_btn_mean));
			else
				this.btnFive.setText(getResources().getString(R.string.str_btn5_sample));

			this.btnFive.setVisibility(View.VISIBLE);

			break;
		// Same panel rules as status 1, with the next and voice labels on btnOne and btnThree.
		case 2:
			questionMode = false;
			s1 = this.stat.getStudyWord();
			this.wordView.setText(s1);
			this.wordView.setVisibility(View.VISIBLE);

			this.voiceView.setVisibility(View.VISIBLE);
			this.sampleScroll.setVisibility(View.VISIBLE);

			this.meanView.setText(this.stat.getStudyWordMean());
			if (this.study.isShowSample())
			{
				this.sampleScroll.setVisibility(View.INVISIBLE);
				sampleList.setVisibility(View.VISIBLE);
				this.relScroll.setVisibility(View.INVISIBLE);
			}
			else if (this.study.isShowRel())
			{
				this.sampleScroll.setVisibility(View.INVISIBLE);
				sampleList.setVisibility(View.INVISIBLE);
				this.relScroll.setVisibility(View.VISIBLE);
			}
			else
			{
				this.sampleScroll.setVisibility(View.VISIBLE);
				sampleList.setVisibility(View.INVISIBLE);
				this.relScroll.setVisibility(View.INVISIBLE);
			}

			this.btnOne.setText(getResources().getString(R.string.str_btn1_next));
			this.btnThree.setText(getResources().getString(
					R.string.str_btn3_voice));
			
			if (this.study.isShowRel())
				this.btnFour.setText(getResources().getString(R.string.str_btn_mean));
			else
				this.btnFour.setText(getResources().getString(R.string.str_btn4_rel));

			this.btnFour.setVisibility(View.VISIBLE);
			
			if (this.study.isShowSample())
				this.btnFive.setText(getResources().getString(R.string.str_btn_mean));
			else
				this.btnFive.setText(getResources().getString(R.string.str_btn5_sample));

			this.btnFive.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// When isShowStatus is true the choice list keeps its previous contents and visibility.
		if (!study.isShowStatus())
		{
			updateChoiceList();
		}
		// The condition reduces to: not test mode, answer shown, and last study status 1.
		if ((!stat.isTestMode() || !study.isShowAns()
				|| stat.getLastStudyStat() != 0 && stat.getLastStudyStat() != 2)
				&& !stat.isTestMode() && study.isShowAns()
				&& stat.getLastStudyStat() == 1) {
			study.getRecallStudy();
		}
	}
		
	private void updateChoiceList() {
		if (this.study.getWordStatus() == 0
				&& ((stat.getSessionType() & 0x0f) == 1
				|| (stat.getSessionType() & 0x0f) == 2
				|| (stat.getSessionType() & 0x0f) == 7
				|| (stat.getSessionType() & 0x0f) == 6)) {
			// Fills chooseItems in the same order that refreshStats uses for meanView; the slot
			// from getWordShowPos must be 0 to 3, or the writes run past the four-element array.
			int i = 0;
			for (i = 0; i < this.stat.getWordShowPos(); i++) {
				this.chooseItems[i] = String.valueOf(i + 1) + "." +this.stat.getChooseItem(i);
			}
			
			switch ((int) this.stat.getSessionType() & 0x0f) {
			case 1:
			case 6:
				this.chooseItems[i] = String.valueOf(i + 1) + "."
						+ this.stat.getStudyWordMean();
				break;
			case 2:
			case 7:
				this.chooseItems[i] = String.valueOf(i + 1) + "."
						+ this.stat.getStudyWord();
				break;
			default:
				this.chooseItems[i] = String.valueOf(i + 1) + "."
						+ this.stat.getStudyWordMean();
				break;
			}
			for (; i < 3; i++)
			{
				// i+1 skips the answer's slot, e.g. slot 1 gives [1.c0, 2.answer, 3.c1, 4.c2].
				this.chooseItems[i+1] = String.valueOf(i + 2) + "." +this.stat.getChooseItem(i);
			}

			// A new adapter is built each time over the same array object.
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.chooseItems);
			this.chooseList.setAdapter(adapter);
			this.chooseList.setOnItemClickListener(this.chooseClickListener);
			chooseList.setVisibility(View.VISIBLE);
			return;
		}
		// Any other status or session type hides the choice list.
		this.chooseList.setVisibility(View.INVISIBLE);
		if (stat.isTestMode() && this.study.isShowAns()
				&& (stat.getLastStudyStat() == 0
				|| stat.getLastStudyStat() == 2)) {
			return;
		}
		if (!stat.isTestMode() && this.study.isShowAns()
				&& stat.getLastStudyStat() == 1
				&& this.study.getRecallStudy() == 1) {
			return;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context ids reuse the options menu numbers, and onContextItemSelected forwards to
		// onOptionsItemSelected, so ids 1, 2 and 4 act the same from either menu; id 3 exists only
		// in this menu.
		menu.add(0, 3, 3, getResources().getString(R.string.str_cmd_voice));
		menu.add(0, 1, 1, getResources().getString(R.string.str_cmd_rembertoday));
		menu.add(0, 2, 2, getResources().getString(R.string.str_cmd_remberforever));
		menu.add(0, 4, 4, getResources().getString(R.string.str_cmd_showminidict));
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 1, getResources().getString(R.string.str_cmd_rembertoday));
		menu.add(0, 2, 2, getResources().getString(R.string.str_cmd_remberforever));
		menu.add(0, 4, 4, getResources().getString(R.string.str_cmd_showminidict));
		menu.add(0, 5, 5, getResources().getString(R.string.str_cmd_studystatus));
		// Added last, but its order value 0 places it first.
		menu.add(0, 0, 0, getResources().getString(R.string.str_cmd_showwordhint));
		menu.add(0, 6, 6, getResources().getString(R.string.str_cmd_stopstudy));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// value is the old setting, so the view is shown when the stored flag was false and has
		// just become true.
		case 0:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean value = prefs.getBoolean("showwordhint", true);
			SharedPreferences.Editor configPrefs = prefs.edit();
			configPrefs.putBoolean("showwordhint", !value);
			configPrefs.commit();
			if(value==false)
				this.statView.setVisibility(View.VISIBLE);
			else
				this.statView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// While the question is still open (status 0) a dialog is shown instead of sending the
			// key; TodayDialogListener handles what follows. Case 2 works the same way with the
			// forever key.
			if (this.study.getWordStatus() == 0) {
				AlertDialog.Builder adv;
				adv= new AlertDialog.Builder(this);
				adv.setIcon(R.drawable.icon);
				adv.setTitle(getResources().getString(R.string.str_today_title)); 
				adv.setCancelable(false);
				adv.setMessage(getResources().getString(R.string.str_today_needchoosefirst));
				adv.setPositiveButton(getResources().getString(R.string.str_ok), new TodayDialogListener(this));
				adv.show();
			} else {
				this.study.DealKeyPress(Study.keyToday);
			}
			break;
		case 2:
			if (this.study.getWordStatus() == 0) {
				AlertDialog.Builder adv;
				adv= new AlertDialog.Builder(this);
				adv.setIcon(R.drawable.icon);
				adv.setTitle(getResources().getString(R.string.str_forever_title)); 
				adv.setCancelable(false);
				adv.setMessage(getResources().getString(R.string.str_forever_needchoosefirst));
				adv.setPositiveButton(getResources().getString(R.string.str_ok), new ForeverDialogListener(this));
				adv.show();
			} else {
				this.study.DealKeyPress(Study.keyForever);
			}
			break;
		case 3:
			this.study.DealKeyPress(Study.keyVoice);
			break;
		case 4:
			// The dictionary opens only once the answer is shown; with nothing loaded in Stat and
			// no MDict dictionaries, a warning appears instead.
			if (this.study.isShowAns())
			{
				if (stat.isLoadedDict()==false && MDict.getDictCount()<=0)
				{
					AlertDialog.Builder adv;
					adv= new AlertDialog.Builder(this);
					adv.setIcon(this.getResources().getDrawable(R.drawable.icon));
					adv.setTitle(this.getResources().getString(R.string.str_warning));
					adv.setMessage(this.getResources().getString(R.string.str_nodict_file));
					adv.setPositiveButton(this.getResources().getString(R.string.str_ok), new NoDictDialogListener(this));
					adv.show();
					return true;
				}
				Intent intent = new Intent(this, DictView.class);
				intent.putExtra("word", this.wordView.getText());
				// Request code 2; onActivityResult rebinds Study to this activity whatever the
				// code or result.
				this.startActivityForResult(intent, 2);
			}
			else
			{
				AlertDialog.Builder adv;
				adv= new AlertDialog.Builder(this);
				adv.setIcon(this.getResources().getDrawable(R.drawable.icon));
				adv.setTitle(this.getResources().getString(R.string.str_warning));
				adv.setMessage(this.getResources().getString(R.string.str_minidict_needshowans));
				adv.setPositiveButton(this.getResources().getString(R.string.str_ok), new MiniDictDialogListener(this));
				adv.show();
			}
			break;
		case 5:
			Intent intent = new Intent(this, StudyStatusView.class);
			this.startActivity(intent);
			break;
		case 6:
			AlertDialog.Builder adv;
			adv= new AlertDialog.Builder(this);
			adv.setTitle(getResources().getString(R.string.str_stopstudy_title)); 
			adv.setMessage(getResources().getString(R.string.str_stopstudy_message));
			adv.setPositiveButton(getResources().getString(R.string.str_ok), new StopStudyOkListener(this));
			adv.setNegativeButton(getResources().getString(R.string.str_cancel), new StopStudyCancelListener(this));
			adv.show();
			break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Repeats the binding from onCreate for every returning child activity.
		study.activity = this;
		study.setCallback(this);
		MDict.setMddsWithDictID(-1);
	}
	
	/**
	 * Field initialisers run at construction, before onCreate, so this listener already exists
	 * when onCreate attaches it to wordView.
	 */
	private View.OnClickListener wordClickListener = new WordClickListener(this);

	/**
	 * Public static entry point for other classes; it does the same as shareToWeibo.
	 */
	public static void shareSessionProgress(StudyView studyView) {
		studyView.shareToWeibo();
	}

	private void shareToWeibo() {
		// store the current session progress as a pending weibo status
		WeiboTimelineHelper timeline = new WeiboTimelineHelper(this);
		// Runs only with at least one account and session learned time above 300; the message
		// shows that time divided by 60, so 301 gives 5.
		if (timeline.getAccountCount()>0 && stat.getSessionLearnedTime()>300)
		{
			String name = stat.getStudyBookName();
			String time = stat.getSessionTime();
			// Keeps at most the first 16 characters of the session time string.
			if (time.length()>16)
				time = time.substring(0, 16);
			String strText = String.format(getResources().getString(R.string.str_weibo_study_progress), name, stat.getSessionLearnedTime()/60, time);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(timeline.context);
			SharedPreferences.Editor configPrefs = prefs.edit();
			// Nothing is sent here: the text is only stored under weibo_toupdatestatus in the
			// default preferences of the helper's context.
			configPrefs.putString("weibo_toupdatestatus", strText);
			configPrefs.commit();
		}
	}

	private void adjustSoundVolume(int delta) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored 11, which is also the default when the key is missing, is replaced by 5 before
		// it is applied, and nothing is written back.
		if (delta==0)
		{
			int vol = prefs.getInt("soundvolume", 11);
			if (vol==11)//if not set before
				vol=5;
			study.setSoundVolume(vol,false);//set volume
			return;
		}
		int v = study.soundVolume + delta;
		study.setSoundVolume(v,true);//change the volume
		// Reads Study's field back after the call, so the level that setSoundVolume kept is the
		// one saved.
		v = study.soundVolume;//get the adjusted volume
		SharedPreferences.Editor configPrefs = prefs.edit();
		configPrefs.putInt("soundvolume", v);
		configPrefs.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity's default back handling does not run here;
		// the progress text is stored before EndSession.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			shareToWeibo();
			this.study.EndSession();
			return true;

		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// The volume keys are consumed and change Study's level by one step instead of
			// reaching the default key handling.
			adjustSoundVolume(1);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			adjustSoundVolume(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops and the speech engine is shut down before the activity is torn down.
		countdownTimer.cancel();
		if (this.tts != null)
			this.tts.shutdown();
		super.onDestroy();
	}
	
	// on-screen button listeners
	
	private View.OnClickListener btnOneListener = new BtnOneClickListener(this);

	/**
	 * These listener fields are set at construction, before onCreate attaches them to the four
	 * buttons.
	 */
	private View.OnClickListener btnThreeListener = new BtnThreeClickListener(this);

	private View.OnClickListener btnFourListener = new BtnFourClickListener(this);

	private View.OnClickListener btnFiveListener = new BtnFiveClickListener(this);
	
}
