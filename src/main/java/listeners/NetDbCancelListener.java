/*
 * Cancel button of the ChooseDBView dialog whose confirm button opens DownloaderView: it only
 * closes the dialog.
 */
package listeners;

import android.content.DialogInterface;

import com.talmevan.wordstudy.ChooseDBView;

public class NetDbCancelListener implements DialogInterface.OnClickListener {
	private ChooseDBView view;

	public NetDbCancelListener(ChooseDBView view) {
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
