/*
 * Turns a tap into Study.DealKeyPress(keyFour) on the StudyView's study; which of the listed
 * actions runs is up to DealKeyPress.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.lib.Study;

/** btn_four: voice, choice 3, related words. */
public class BtnFourClickListener implements View.OnClickListener {
	private StudyView view;

	public BtnFourClickListener(StudyView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.study.DealKeyPress(Study.keyFour);
	}
}
