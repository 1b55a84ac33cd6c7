/*
 * Shows a dialog holding one text field. OK trims the text, posts it through WeiboTimelineHelper,
 * then reloads the user's own timeline so the new post is listed. Cancel has no handler.
 */
package support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talmevan.wordstudy.OAuthActivity;
import com.talmevan.wordstudy.R;

/** Asks for a status and posts it; an empty status is refused. */
public class UpdateStatusClickListener implements View.OnClickListener {
	private OAuthActivity activity;

	public UpdateStatusClickListener(OAuthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		final EditText text = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.weibo_status_title)).setView(text)
				.setPositiveButton(activity.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Because of the trim, an entry made only of spaces also counts as empty.
						String status = text.getText().toString().trim();
						if (status.length() == 0) {
							Toast.makeText(activity, activity.getString(R.string.weibo_status_empty), Toast.LENGTH_LONG).show();
							return;
						}
						// The reload runs only if the post returned without throwing; a failed
						// post shows the generic error toast and leaves the list as it was.
						try {
							new WeiboTimelineHelper(activity).updateStatus(status);
							TimelineLoadThread.reload(activity, WeiboTimelineHelper.USER_TIMELINE);
						} catch (Exception e) {
							Toast.makeText(activity, activity.getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(activity.getString(R.string.str_cancel), null).show();
	}
}
