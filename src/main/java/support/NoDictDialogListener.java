/*
 * OK button of a StudyView dialog: it just dismisses the dialog, leaving the study screen as it
 * was.
 */
package support;

import android.content.DialogInterface;

import com.talmevan.wordstudy.StudyView;

/** OK of the no-dictionary warning. */
public class NoDictDialogListener implements DialogInterface.OnClickListener {
	private StudyView view;

	public NoDictDialogListener(StudyView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
