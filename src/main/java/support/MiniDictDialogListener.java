package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.StudyView;

/** OK of the "show the answer first" note of the mini dictionary. */
public class MiniDictDialogListener implements DialogInterface.OnClickListener {
	private StudyView view;

	public MiniDictDialogListener(StudyView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
