package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.StudyView;

/** Cancel of the stop-study question: the session goes on. */
public class StopStudyCancelListener implements DialogInterface.OnClickListener {
	private StudyView view;

	public StopStudyCancelListener(StudyView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
