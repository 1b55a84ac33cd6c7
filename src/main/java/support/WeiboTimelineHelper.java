/*
 * Keeps the account in the default shared preferences and signs timeline requests and status posts
 * with it through OAuthConfig and OAuthProvider. Each request builds a fresh OAuthConfig and reads
 * the token again, so a token saved by setAccessToken is used by the next call.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talmevan.wordstudy.OAuthActivity;

/** The saved microblog account, its timelines and status posts, and the pending progress status. */
public class WeiboTimelineHelper {
	/**
	 * These are timeline selectors; getTimeline treats any value other than USER_TIMELINE as the
	 * friends timeline.
	 */
	public static final int FRIENDS_TIMELINE = 0;
	public static final int USER_TIMELINE = 1;

	public Context context;
	private SharedPreferences prefs;

	public WeiboTimelineHelper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getAccountCount() {
		// At most one account: a stored token longer than zero counts as 1, anything else as 0.
		return prefs.getString("weibo_token", "").length() > 0 ? 1 : 0;
	}

	public void setAccessToken(String token, String tokenSecret, String userId, String screenName) {
		// commit writes synchronously, so all four values are stored before the caller continues.
		prefs.edit().putString("weibo_token", token).putString("weibo_secret", tokenSecret)
				.putString("weibo_userid", userId).putString("weibo_screenname", screenName).commit();
	}

	public String buildStatusText() {
		return getUpdateText();
	}

	/** Posts the status and drops the pending one. */
	public void updateStatus(String text) throws Exception {
		OAuthConfig config = new OAuthConfig(context);
		OAuthProvider.request(config, "POST", config.apiUrl + "/statuses/update.json", token(), "status", text);
		// Only reached if the request did not throw, so a failed post keeps the pending status for
		// a later try.
		prefs.edit().remove("weibo_toupdatestatus").commit();
	}

	/** The JSON array of the friends' or the user's timeline, newest first. */
	public String getTimeline(int timeline) throws Exception {
		OAuthConfig config = new OAuthConfig(context);
		return OAuthProvider.request(config, "GET", config.apiUrl + (timeline == USER_TIMELINE ? "/statuses/user_timeline.json"
				: "/statuses/friends_timeline.json"), token());
	}

	public void showTimeline() {
		((OAuthActivity) context).showProgress(true);
	}

	public int getUpdateMode() {
		// Mode "1" is used when nothing is stored; a non-numeric stored value makes parseInt
		// throw.
		return Integer.parseInt(prefs.getString("weibo_updatemode", "1"));
	}

	public String getUpdateText() {
		return prefs.getString("weibo_toupdatestatus", "");
	}

	public void sendUpdate(String text) throws Exception {
		updateStatus(text);
	}

	private OAuthToken token() {
		return new OAuthToken(prefs.getString("weibo_token", ""), prefs.getString("weibo_secret", ""));
	}
}
