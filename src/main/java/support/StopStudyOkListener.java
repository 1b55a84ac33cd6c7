package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.StudyView;

/** OK of the stop-study question: as Back, the progress is shared and the session ends. */
public class StopStudyOkListener implements DialogInterface.OnClickListener {
	private StudyView view;

	public StopStudyOkListener(StudyView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		StudyView.shareSessionProgress(view);
		view.study.EndSession();
	}
}
