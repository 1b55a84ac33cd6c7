/*
 * Shows study statistics read once from the Stat singleton when the screen is created. They cover
 * words introduced against the book's total, overall learning time, and the current session's
 * start, length and introduce, review, word and test counts. The OK button is handled by a
 * StudyStatusClickListener built with this activity.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmevan.wordstudy.lib.Stat;

import support.StudyStatusClickListener;

public class StudyStatusView extends Activity {
	/**
	 * Fetched when the activity is constructed, before onCreate runs.
	 */
	Stat stats = Stat.getInstance();
	long introducedWords = 0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studystatusview);

		introducedWords = stats.getTotalIntroducedWords();
		 // Study words and learning time
		TextView greetings = (TextView) findViewById(R.id.hello);
		String dbName = stats.getStudyBookName();
		// Session time is divided by 60 before it is added, so it is kept in a unit 60 times
		// smaller than the total. With a total of 125 and a session of 300 this gives 130, which
		// splits into 2 and 10 through /60 and %60.
		long usedTime = stats.getTotalLearnedTime() + 
			stats.getSessionLearnedTime()/60;

		String greetingstr = dbName + 
			getResources().getString(R.string.words, 
					introducedWords, stats.getBookWords()) + 
					getResources().getString(R.string.usetime,
							usedTime/60, usedTime%60);
		greetings.setText(greetingstr);

		// Total learn
		TextView totallearntime = (TextView) findViewById(R.id.totallearntime);
		long totalUsedTime = stats.getTotalLearnedTime() + 
			stats.getSessionLearnedTime()/60;
		// Zero-padded to two digits, so 130 prints "02:10".
		totallearntime.setText(
				String.format("%02d:%02d", totalUsedTime/60, totalUsedTime%60));

		// Total learned count
		TextView totallearncount = (TextView) findViewById(R.id.totallearncount);
		totallearncount.setText(String.valueOf(introducedWords));

		// Current session begin time & length
		TextView sessionbegintime = (TextView) findViewById(R.id.sessionbegintime);
		// Requires the session time string to have at least nine characters; a shorter one makes
		// substring throw.
		sessionbegintime.setText(stats.getSessionTime().substring(0, 9));

		TextView sessiontimelen = (TextView) findViewById(R.id.sessiontimelen);
		long sessionTime = stats.getSessionLearnedTime()/60;
		// %2d pads with spaces, not zeros, so a session of 3725 gives 62 and prints " 1: 2: 5".
		sessiontimelen.setText(
				String.format("%2d:%2d:%2d", sessionTime/60, sessionTime%60,
						stats.getSessionLearnedTime()%60));

		// Current session introduce number
		TextView sessionintroducenum = (TextView) findViewById(R.id.sessionintroducenum);
		sessionintroducenum.setText(
				String.valueOf(stats.getIntroduceNum()));

		TextView sessionreviewnum = (TextView) findViewById(R.id.sessionreviewnum);
		sessionreviewnum.setText(
				String.valueOf(stats.getReviewNum()));

		TextView sessionwordnum = (TextView) findViewById(R.id.sessionwordnum);
		sessionwordnum.setText(
				String.valueOf(stats.getWordNum()));

		TextView sessiontestoknum = (TextView) findViewById(R.id.sessiontestoknum);
		sessiontestoknum.setText(
				String.valueOf(stats.getTestOkNum()));

		TextView sessiontestfailnum = (TextView) findViewById(R.id.sessiontestfailnum);
		sessiontestfailnum.setText(
				String.valueOf(stats.getTestFailNum()));

		Button btnOk = (Button)findViewById(R.id.btnok);
		btnOk.setOnClickListener(buttonListener);
	}

	/**
	 * Field initializers run during construction, so this listener exists before onCreate attaches
	 * it.
	 */
	private View.OnClickListener buttonListener = new StudyStatusClickListener(this);
}
