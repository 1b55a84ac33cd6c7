package support;

import android.view.View;
import android.widget.AdapterView;

import com.talmevan.wordstudy.StudyView;
import com.talmevan.wordstudy.lib.Study;

/** A tap on one of the four choices: the same as its button. */
public class ChooseItemClickListener implements AdapterView.OnItemClickListener {
	private StudyView view;

	public ChooseItemClickListener(StudyView view) {
		this.view = view;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		view.chosenIndex = position;
		view.study.DealKeyPress(Study.keyOne + position);
	}
}
