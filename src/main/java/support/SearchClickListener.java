/*
 * Reads the typed word, trims surrounding spaces, stores it as the view's current word and asks
 * DictView to look it up.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.DictView;

/**
 * DictView's search button: looks up the typed word.
 */
public class SearchClickListener implements View.OnClickListener {
	private DictView view;

	public SearchClickListener(DictView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		String word = view.wordInput.getText().toString().trim();
		view.currentWord = word;
		DictView.lookupWordFor(view, word);
	}
}
