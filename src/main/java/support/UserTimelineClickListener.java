/*
 * Button handler that reloads the list with the user's own timeline, unless a load is already
 * running.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.OAuthActivity;

public class UserTimelineClickListener implements View.OnClickListener {
	private OAuthActivity activity;

	public UserTimelineClickListener(OAuthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		TimelineLoadThread.reload(activity, WeiboTimelineHelper.USER_TIMELINE);
	}
}
