/*
 * Starts a new microblog sign-in from OAuthActivity; OAuthManager replaces its stored config along
 * with its request token.
 */
package support;

import android.view.View;

import com.talmevan.wordstudy.OAuthActivity;

public class ReloginClickListener implements View.OnClickListener {
	private OAuthActivity activity;

	public ReloginClickListener(OAuthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		OAuthManager.getManager().login(activity);
	}
}
