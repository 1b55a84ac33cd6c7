/*
 * Sends a tap to the StudyView's study as the key code keyFive; DealKeyPress chooses the action,
 * which differs by study state.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.lib.Study;

/** btn_five: choice 4, samples. */
public class BtnFiveClickListener implements View.OnClickListener {
	private StudyView view;

	public BtnFiveClickListener(StudyView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.study.DealKeyPress(Study.keyFive);
	}
}
