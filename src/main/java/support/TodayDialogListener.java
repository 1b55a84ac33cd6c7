package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.StudyView;

/** OK of the "answer first" note of remember today. */
public class TodayDialogListener implements DialogInterface.OnClickListener {
	private StudyView view;

	public TodayDialogListener(StudyView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
