/*
 * Hands a tap to the StudyView's study as keyThree through DealKeyPress, which picks the action
 * for the current screen.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.lib.Study;

/** btn_three: don't know, choice 2, wrong, voice. */
public class BtnThreeClickListener implements View.OnClickListener {
	private StudyView view;

	public BtnThreeClickListener(StudyView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.study.DealKeyPress(Study.keyThree);
	}
}
