/*
 * Shows dictionary entries in a WebView, taken either from an MDict dictionary chosen by index or,
 * when the index is -1, from the built-in dictionary read through Stat. onCreate wires up the
 * input, buttons and WebView, loads the sound volume and an optional TTS engine, and restores the
 * last dictionary from shared preferences through selectDict. It then looks up the word passed in
 * the launching Intent or shows the welcome page. currentDictId is the shared state: selectDict,
 * the refresh menu and onActivityResult change it, and lookupWord, updateDictLabel and
 * buildNotFoundSuggestions read it. Links inside rendered pages come back through LinkClient,
 * which looks up another word or plays a sound.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.talmevan.dict.MDict;
import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.util.Locale;

import support.ChangeDictClickListener;
import support.ExtendedTts;
import support.PlaySoundClickListener;
import support.SearchClickListener;
import support.SoundHost;
import support.TtsEngine;

public class DictView extends Activity implements TextWatcher , SoundHost {

	public Study study = Study.getInstance();
	public Stat stats = Stat.getInstance();
	

	/**
	 * Shared-preference key holding the last chosen dictionary file name; the value "dict.edb"
	 * selects the built-in dictionary.
	 */
	final private String lastDictKey = "lastusedict";
	/**
	 * Index into MDict's dictionary list, or -1 for the built-in dictionary; lookups check it
	 * against MDict.getDictCount() before using it as an index.
	 */
	int currentDictId = -1;
	/**
	 * Base URL given to every loadDataWithBaseURL call, so relative references in rendered pages
	 * resolve against the app's asset fonts folder.
	 */
	String baseUrl = "file:///android_asset/fonts/test.html";
	/**
	 * Positional arguments are the table width, the header title and the body HTML; only
	 * showWelcomePage fills it.
	 */
	String pageTemplate =  "<table width='%1$s' border='0'><tr><td align='center' bgcolor='#CECECE'><h2><font color='#ff1050'>%2$s</font></h2></td></tr></table><center><font color='#1b6fb4'>(with MDict support)</font><hr style='border:1px dashed gray;height:1px'>%3$s" ;
	public String currentWord = "";
	
	
	WebView webView;		
	Button searchButton, changeDictButton;
	TextView dictLabel;
	ArrayAdapter<String> suggestionAdapter;
	String[] suggestions = new String[] {
		    "test"
	};
	public AutoCompleteTextView wordInput;
	
	/**
	 * Menu item ids matched in onOptionsItemSelected; requestChooseDict tags the ChooseDictView
	 * result checked in onActivityResult.
	 */
	private final int menuChange = 0;
	private final int menuRefresh = 1;
	private final int menuDesc = 2;
	private final int menuExit = 3;
	private final int requestChooseDict = 1001;
	
	Button soundButton;
	
	// Replaces every occurrence of target in text with replacement
	private static String replaceText(String text, String target, String replacement)
	{
		if( text.length() == 0 )
			return "";
		
		String dest = "";
		String tmp = text;
	    // Each pass copies the text up to the next match, appends the replacement and continues
	    // after the match, so inserted text is never rescanned; "a\nb" with "\n" to "<br/>" gives
	    // "a<br/>b".
	    while( tmp.indexOf(target) != -1 )
	    {
	    	int pos;
	    	pos = tmp.indexOf(target);
	    	if( pos != tmp.length() )
	    	{
	    		dest += tmp.substring(0,pos);
	    		dest += replacement;
	    		tmp = tmp.substring( pos + target.length(), tmp.length());
	    	}	
	    }
	    
	    // The remainder after the last match, or the whole text when nothing matched, is appended
	    // unchanged.
	    dest += tmp;
	    
	    return dest;
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictview);  
          
        // Study is a shared singleton; its host is cleared and then this activity attached, the
        // same two steps onActivityResult repeats.
        study.host = null;
		study.attach(this);

		String msg = "MDX COUNT:" +MDict.getDictCount() + "  MDD COUNT:" + MDict.getMddCount();

		System.out.print(msg);
     
        String word = "";
        
        Intent intent = getIntent();
        // A missing Intent and a missing "word" extra both end as an empty string, which later
        // leads to the welcome page instead of a lookup.
        if (intent != null) {
            word = intent.getStringExtra("word");
        }   
        
        
        if(word == null)
        	word = "";
      
        
        this.setTitle(R.string.dict_name);
        
        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggestions);
        wordInput = (AutoCompleteTextView)findViewById(R.id.autolist);		
        wordInput.setAdapter(suggestionAdapter);
        wordInput.addTextChangedListener(this);

        searchButton = (Button)findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchListener);
        changeDictButton = (Button)findViewById(R.id.btn_changedict);
        changeDictButton.setOnClickListener(changeDictListener);
        dictLabel = (TextView)findViewById(R.id.dictfile);
        soundButton = (Button)findViewById(R.id.btn_playsound);
        soundButton.setOnClickListener(soundListener);
        
        webView = (WebView)findViewById(R.id.html);
        
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
 		
        webView.setWebViewClient(new LinkClient());
        
        String fontPath = "fonts/WSEnVoice.ttf";
		if (stats.getDictLang().equals("en")) {
			Typeface.createFromAsset(getApplicationContext().getAssets(),fontPath);
		}
  
        SharedPreferences settings = 
            PreferenceManager.getDefaultSharedPreferences(this);
        
        // Passing 0 loads the stored volume rather than stepping it.
        adjustVolume(0);
   
		// TTS is set up only when Stat.ttsFlags is positive; the study language code picks the
		// locale, and any code not listed keeps US English.
		if (Stat.ttsFlags >  0){
			Locale locl = new Locale("EN");
			
			System.err.println("!!!!Begin TTS Create: Have TTS Installed");
			
			String lang = stats.getStudyLang().toLowerCase();
			System.err.println("TTS study db lang " + lang);
			locl = Locale.US;

			if (lang.equals("en")) {
				locl = Locale.US;
			} else if (lang.equals("fr")) {
				locl = Locale.FRENCH;
			} else if (lang.equals("de")) {
				locl = Locale.GERMAN;
			} else if (lang.equals("es")) {
				locl = new Locale("es");
			} else if (lang.equals("jp")) {
				locl = Locale.JAPAN;
			} else if (lang.equals("kr")) {
				locl = Locale.KOREAN;
			} else if (lang.equals("it")) {
				locl = Locale.ITALIAN;
			}

			System.err.println("TTS use local " + locl.toString());
			// Bit 1 of ttsFlags selects ExtendedTts; otherwise the Google engine class is loaded
			// by name and its static getGoogleTTS(Context, Locale) invoked by reflection. If that
			// throws, the trace is printed and tts stays null, which speakWord and onDestroy both
			// allow for.
			if ((Stat.ttsFlags & 1) ==  1) {

				System.err.println("!!!!Use TTS Extended Service");
				tts = new ExtendedTts(this,locl);
			} else {

				System.err.println("!!!!Use Default Google TTS Engine");

				try {
					Class<?> clsttsGoogle = getClassLoader().loadClass("com.talmevan.wordstudy.TTSGoogle");

					java.lang.reflect.Method mtdGetInstance = clsttsGoogle.getMethod("getGoogleTTS",
							new Class[]{Context.class, Locale.class});
					tts = (TtsEngine) mtdGetInstance.invoke(null, this, locl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
 
        // With no stored value "dict.edb" is used, which makes selectDict pick the built-in
        // dictionary (-1).
        selectDict(settings.getString(lastDictKey, "dict.edb"));
        
        // If the built-in dictionary is selected but Stat has none loaded, the first MDict
        // dictionary is used when one exists; otherwise the id stays -1.
        if (currentDictId == -1 && (stats.isLoadedDict() == false)) {
        	if (MDict.getDictCount() > 0) {
	    		currentDictId = 0;
	    		MDict.setMddsWithDictID(currentDictId);
        	}
        }
        
    	updateDictLabel();
    	
        if(word.length() > 0){
        	currentWord = word;
            wordInput.setText(word);
            lookupWord(word);
        }else
        	showWelcomePage();
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);    
        menu.add(0, menuChange, 0, getResources()
                .getString(R.string.str_dict_cmd_dictchange));
        menu.add(0, menuRefresh, 1, getResources()
                .getString(R.string.str_dict_cmd_dictrefresh));
        menu.add(0, menuDesc, 2, getResources()
                .getString(R.string.str_dict_cmd_showdictdesc));
        menu.add(0, menuExit, 3, getResources()
                .getString(R.string.str_dict_cmd_exit));
        return true;
    }
    
	public static void showWelcomeFor(DictView aActivity)
	{
		aActivity.showWelcomePage();
	}
	
    private void showWelcomePage(){
		setPageVisible(true);
        String title = getResources().getString(R.string.dict_name);
 
        String msg = getResources().getString(R.string.str_dict_desc);
        // "100%" fills the table width attribute of the template.
        String page = String.format(pageTemplate, "100%", title, msg);
        
        webView.loadDataWithBaseURL(baseUrl, MDict.wrapInHtml(page), "text/html", "UTF-8", "");
     }    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
   
        study.host = null;
		study.attach(this);
      
		// The new choice is read back from the lastDictKey preference rather than from the result
		// Intent, whatever the result code; an empty lookup then shows the chosen dictionary's
		// description.
		if (requestCode == requestChooseDict) {
    		SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(this);
				
			String lastDict = settings.getString(lastDictKey, "dict.edb");
			selectDict(lastDict);
	    	updateDictLabel();
	    	lookupWord("");
		}
		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
        case menuChange:
        	Intent intent = new Intent(this, ChooseDictView.class);
			this.startActivityForResult(intent, requestChooseDict); //wait the value back
            return true;
        case menuRefresh:
            // After rescanning, the previous file's new index is looked up; if it is unchanged
            // nothing more is done.
            if (currentDictId >= 0){
            	String oldFname = MDict.getDictFileName(currentDictId);
            	MDict.refreshDictList();
            	int id = MDict.getDictIDByFileName(oldFname);
            	if (id != currentDictId) {  //we need change dict;
            		if (id < 0) {         //to other dict or without dict
            			boolean hasDict = MDict.getDictCount() > 0 || stats.isLoadedDict();
            			if (hasDict) {
            				// Advance to the next dictionary and wrap past the end to -1, the
            				// built-in dictionary. With 2 dictionaries left and current id 1, the id
            				// becomes 2, which is not below the count, so it becomes -1.
            				currentDictId++;
                        	if (MDict.getDictCount() <= currentDictId)
                        		currentDictId = -1;
                        	
                        	// If wrapping reached -1 but Stat has no built-in dictionary,
                        	// selection moves on to index 0 instead.
                        	if (currentDictId == -1 && !stats.isLoadedDict())
                           		currentDictId++;
                        	
                        	// Only an MDict index has a memory buffer to clear; -1 is still passed
                        	// to setMddsWithDictID.
                        	if (currentDictId >=0)
                        		MDict.clearDictMemoryBuffer(currentDictId);
                        	
                        	MDict.setMddsWithDictID(currentDictId);
                        	updateDictLabel();
                        	lookupWord("");
            			} else {              //no dictionary left
            				Stat.isLoadedVoice();
            				currentDictId = -1;
            				updateDictLabel();
            			}
            			
            		} else {   //the old dict is a new dict now
            			currentDictId = id;
            			MDict.setMddsWithDictID(currentDictId);
            		}
            		
            	}
            	
            } else {
            	
            	// With the built-in dictionary active only the list is rescanned and the selection
            	// stays at -1.
            	MDict.refreshDictList();
            }
            
            return true;
        case menuDesc:
            // An empty word shows the dictionary description, or the welcome page for the built-in
            // dictionary.
            lookupWord("");
            return true;
        case menuExit:
        	finish();
            return true;
    	}
    	return true;
    }

    /**
     * Required by SoundHost; returns the system audio service.
     */
    @Override
    public final AudioManager getAudioManager() {
    	return (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * true makes the WebView visible; false does not hide it but loads an empty page, blanking
     * what was shown.
     */
    private void setPageVisible(boolean visible){   	
		if (visible) 
			webView.setVisibility(View.VISIBLE);
    	else
    		webView.loadDataWithBaseURL(baseUrl, "<html><body></body></html>", "text/html", "UTF-8", "");
    }
    
    private void updateDictLabel()
    {
    	String dictName = "dict.edb";
    	String dictTitle = getString(R.string.str_dict_defaultdb);
    	// For -1 or an out-of-range id the label keeps "dict.edb" and the default-database string.
    	// Otherwise the path is cut to its last '/' segment, so "a/b/x.mdx" becomes "x.mdx", and a
    	// title MDict reports as absent is blanked.
    	if (MDict.getDictCount() > currentDictId && currentDictId >= 0) {
    		dictName = MDict.getDictFileName(currentDictId);
    		dictTitle = MDict.getDictTitle(currentDictId);
    		if (MDict.isNoTitle(dictTitle))
    			dictTitle = ""; 
    		String[] lst = dictName.split("/");
			if(lst.length > 0)
				dictName = lst[lst.length-1];
    	}
    	
    	dictLabel.setText(Html.fromHtml( 
    			String.format(getResources().getString(R.string.str_dict_curdict), 
    					dictName,dictTitle) 
    			));
    }
    
    public static void lookupWordFor(DictView aActivity,String aWord)
	{
		aActivity.lookupWord(aWord);
	}

	/**
	 * A valid MDict index renders from that dictionary; any other id renders from Stat's built-in
	 * data.
	 */
	private void lookupWord(String word) {
    	
		if (MDict.getDictCount() > currentDictId && currentDictId >= 0) {
			
	    	setPageVisible(true);
	    	
			
	    	String info;
	    	if(word.equals("")){
	    		// Show dict desc text
	    		info = MDict.getDictDesc(currentDictId);
	 
	        	webView.getSettings().setDefaultTextEncodingName("UTF-8");
	        	webView.loadDataWithBaseURL(baseUrl, info, "text/html", "UTF-8", "");
	        	return;
	    	}
	    	// The entry is shown only when the nearest keyword equals the word exactly; otherwise,
	    	// or if its HTML is empty, a numbered list of nearby keywords is shown instead.
	    	int id = MDict.getNearestKeywordID(currentDictId, word);
	    	String lstKeyword = MDict.getKeywordByID(currentDictId, id);
	    	
	    	info = "";
	    	if (word.equals(lstKeyword))
	    		info = MDict.getDictHtml(currentDictId, lstKeyword);
	        
	        if (info.length() == 0){
	        	info = buildNotFoundSuggestions(word);
	        	info = MDict.wrapInHtml(info);
	        }else
	        	info = MDict.wrapInHtml(info);
	        
	        webView.getSettings().setDefaultTextEncodingName("UTF-8");
	        webView.loadDataWithBaseURL(baseUrl, info, "text/html", "UTF-8", "");
		} else {
			if (word.equals("")){
				showWelcomePage();
				return;
			}
			
			setPageVisible(false);
			
			// The word is HTML-escaped before being embedded; the meaning from Stat goes in as-is,
			// with newlines turned into <br/>.
			String text = TextUtils.htmlEncode(word);
			String m = "";
			if (stats.isLoadedDict())
				m = stats.getDictWordMean(word);
			if (m.length() > 0) { 
				String mean = m;
				m = "";
				m += "<b><font size=5>" + text + "</font></b><br/>";
				String pho = stats.getDictWordVoice(word);
				m += "<font face='Kingsoft Phonetic Plain' color='red'>" + pho
						+ "</font><br/>";

				String[] sampleLines;
				m += "<font size=3>" + replaceText(mean,"\n","<br/>");

				m += "</font>";
				m += "";

				String tmp = stats.getDictWordSample(word);
				String sampleHtml = "";

				// Occurrences of the word are highlighted, then the sample is split into lines;
				// even-indexed lines are wrapped in <li> and each odd line follows unwrapped, so
				// lines s0, t0, s1 become <li>s0</li>t0<li>s1</li>.
				if (tmp.length() != 0) {
					String strColor = "blue";
					sampleLines = replaceText(tmp, word, "<strong><font color=\""
							+ strColor + "\">" + text + "</font></strong>")
							.split("\n");
					sampleHtml += "<ul style='padding-left:0px margin-left:0px'>";
					for (int i = 0; i < sampleLines.length; i++) {
						if (i % 2 == 0) {
							sampleHtml += "<li>";
						}
						sampleHtml += sampleLines[i];
						if (i % 2 == 0) {
							sampleHtml += "</li>";
						}
					}
					sampleHtml += "</ul>";
				}
				else{
					tmp = getResources().getString(
                            R.string.str_nodata_sample);
					sampleHtml += tmp;
				}
				m += sampleHtml;
				String page = MDict.wrapInHtml(m);
	        	webView.getSettings().setDefaultTextEncodingName("UTF-8");
	        	webView.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", "");
			} else {
				String strhtml = "";
				String strMsg = "".trim();
				if (strMsg.length() == 0) {
					strMsg = getResources().getString(
                                    R.string.str_dict_notfound_default);
					strhtml += String.format(strMsg, text) + "<br/>";
				} else {
					strMsg = getResources().getString(
                                    R.string.str_dict_notfound);
					strhtml += String.format(strMsg, text) + "<br/>";
					strhtml += "";
				}

				setPageVisible(true);
				String page = MDict.wrapInHtml(strhtml);
	        	webView.getSettings().setDefaultTextEncodingName("UTF-8");
	        	webView.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", "");
				
			}
				
		}
    }
    
	public static void openMenuFor(DictView aActivity)
	{
		aActivity.openOptionsMenu();
	}
    
	final class LinkClient extends WebViewClient{

		private LinkClient() {}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	
			if(url.toLowerCase().startsWith("entry://")){
				// Show word in current dict
				String word = url.substring(8);
		    	currentWord = word;
				lookupWordFor(DictView.this,word);
	    	}else if(url.toLowerCase().startsWith("sound://")){
	    		// Play sound from current dict
	    		String sound = url.substring(8);
	    		// Only .spx sounds play; the first character and the 4-character extension are
	    		// stripped, so "/hi.spx" yields "hi". The current Study sound is stopped before
	    		// the new one starts.
	    		if(sound.endsWith(".spx")){
	    			String sndtext = sound.substring(1, sound.length()-4);
					study.StopSound();
					stats.PlaySound(sndtext);
					study.PlaySound();
	    		}
	    		
	    	}
	    	
	    	return true;
		}
		
	}
    
    /**
     * The stored name is matched against each full MDict path, then against its last path segment;
     * the first match wins. An unknown name falls back to index 0, or to -1 when there are no
     * dictionaries, and "dict.edb" always gives -1.
     */
    private void selectDict(String lastDictName){
    	if(!lastDictName.equals("dict.edb")) {
    		boolean found = false;
    		for(int i=0; i<MDict.getDictCount(); i++){
    			String fname = MDict.getDictFileName(i);
    			if(fname.equals(lastDictName)){
    				currentDictId = i;
    				found = true;
    				break;
    			}else{
    				String[] lst = fname.split("/");
    				if(lst.length > 0)
    					if(lst[lst.length-1].equals(lastDictName)){
    						currentDictId = i;
    						found = true;
    						break;
    					}
    			}
    		}
    		if (!found) {    //not found, select the first dict to use 
    			if (MDict.getDictCount() > 0){
    				currentDictId = 0;
    				MDict.getDictFileName(currentDictId); 
    			}else
    				currentDictId = -1;
    		}
    	} else {
    		currentDictId = -1;
    	}	
    	// The resulting id, including -1, is passed on to MDict.
    	MDict.setMddsWithDictID(currentDictId);
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private String buildNotFoundSuggestions(String word){
		StringBuilder ret = new StringBuilder();
		if (currentDictId >= 0){
			int id = MDict.getNearestKeywordID(currentDictId, word);
			int maxcount = MDict.getDictDataCount(currentDictId);
			ret.append( String.format(getResources().getString(R.string.str_dict_notfound), TextUtils.htmlEncode(word)) +"<br/>");
			int fillcount = 20;
			for(int i = 0; i< fillcount; i++){
				if( (id + i) < maxcount){
					String k = TextUtils.htmlEncode(MDict.getKeywordByID(currentDictId, id + i));
					ret.append("<b> " + (i+1) + ". </b> ");
	        		ret.append("<a href=\"" + "entry://" +k + "\">" + k + "</a>");
	        		ret.append("<br/>");
					
				}
			}
		}
		return ret.toString();
	}
	
	private TtsEngine tts=null;
	
	/**
	 * A v of 0 loads the stored volume without saving, and a stored or default 11 becomes 5. A
	 * nonzero v is added to Study's current volume, and the resulting study.soundVolume is saved.
	 */
	private void adjustVolume(int v)
	{
		SharedPreferences settings = 
            PreferenceManager.getDefaultSharedPreferences(this);
			
		if (v == 0) {
			int volume = settings.getInt("soundvolume",11);
        	if (volume == 11) volume = 5;
        	study.setSoundVolume(volume,false);
		} else {
			v += study.soundVolume;
			study.setSoundVolume(v,true);
			
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("soundvolume", study.soundVolume);
            editor.commit();
		}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step the Study volume by one and return true, so the key is consumed here
        // instead of reaching the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
        	adjustVolume(1);
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        	adjustVolume(-1);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		// tts is null when TTS was disabled or the reflective load failed.
		if (tts != null)
			tts.shutdown();
		
		super.onDestroy();
	}
		
    final static int colors[] =
    {
        Color.BLACK,
        Color.BLUE,
        Color.CYAN,
        Color.DKGRAY,
        Color.GRAY,
        Color.GREEN,
        Color.LTGRAY,
        Color.MAGENTA,
        Color.RED,
        Color.WHITE,
        Color.TRANSPARENT,
        Color.YELLOW,
    };

	@Override
	public final void stopSound() {
		study.stopPlayback();
	}

    @Override
    public final void speakWord()
    {
    	// Speaks currentWord; does nothing when no engine was created.
    	if (tts != null) {
       		tts.speak(currentWord);
    	} 
        return;
    }   
    
    /**
     * The listeners receive this activity during field initialization, before onCreate attaches
     * them to their buttons.
     */
    private View.OnClickListener searchListener = new SearchClickListener(this);
    private View.OnClickListener changeDictListener = new ChangeDictClickListener(this);
    private View.OnClickListener soundListener = new PlaySoundClickListener(this);

}
