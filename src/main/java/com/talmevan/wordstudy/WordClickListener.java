package com.talmevan.wordstudy;

import android.view.View;

import com.talmevan.wordstudy.lib.Study;

/** A tap on the word plays or speaks it. */
public class WordClickListener implements View.OnClickListener {
	private StudyView view;

	public WordClickListener(StudyView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.study.DealKeyPress(Study.keyVoice);
	}
}
