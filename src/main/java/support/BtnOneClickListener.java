/*
 * Hands a tap to the StudyView's study as keyOne; keyOne is also the base that
 * ChooseItemClickListener adds a row position to.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.lib.Study;

/** btn_one: know, choice 1, right, next. */
public class BtnOneClickListener implements View.OnClickListener {
	private StudyView view;

	public BtnOneClickListener(StudyView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.study.DealKeyPress(Study.keyOne);
	}
}
