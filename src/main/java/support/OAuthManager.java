package support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talmevan.wordstudy.R;

/** Holds the microblog sign-in while it runs: config (with the request token) and the access token. */
public class OAuthManager {
	private static OAuthManager manager = new OAuthManager();

	public OAuthConfig oAuthConfig;
	public OAuthToken oAuthToken;
	public String clientId;
	public String clientSecret;

	public static OAuthManager getManager() {
		return manager;
	}

	/**
	 * Gets a request token, off the main thread, and opens the authorize page in the browser; it calls back
	 * OAuthActivity.
	 */
	public void login(final Activity activity) {
		final OAuthConfig config = oAuthConfig = new OAuthConfig(activity);
		new Thread() {
			public void run() {
				try {
					final String url = config.provider.retrieveRequestToken(config);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				} catch (Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, activity.getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
