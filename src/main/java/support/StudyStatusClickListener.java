package support;

import android.view.View;

import com.talmevan.wordstudy.StudyStatusView;

/** OK of the study status screen closes it. */
public class StudyStatusClickListener implements View.OnClickListener {
	private StudyStatusView view;

	public StudyStatusClickListener(StudyStatusView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.finish();
	}
}
