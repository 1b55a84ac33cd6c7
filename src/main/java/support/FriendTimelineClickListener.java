/*
 * On a tap, reloads OAuthActivity's timeline with the FRIENDS_TIMELINE kind through
 * TimelineLoadThread.reload.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.OAuthActivity;

public class FriendTimelineClickListener implements View.OnClickListener {
	private OAuthActivity activity;

	public FriendTimelineClickListener(OAuthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		TimelineLoadThread.reload(activity, WeiboTimelineHelper.FRIENDS_TIMELINE);
	}
}
