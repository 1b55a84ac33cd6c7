/*
 * Reads the microblog keys, API base and callback from string resources; the three OAuth endpoints
 * are that base plus fixed paths. Each config gets its own OAuthProvider.
 */
package support;

import android.content.Context;

import com.talmevan.wordstudy.R;

/** The microblog's consumer key and secret, endpoints and callback (res/values/config_weibo.xml). */
public class OAuthConfig {
	public String consumerKey;
	public String consumerSecret;
	public String requestTokenUrl;
	public String authorizeUrl;
	public String accessTokenUrl;
	public String apiUrl;
	public String callbackUrl;
	public OAuthProvider provider = new OAuthProvider();

	public OAuthConfig(Context context) {
		consumerKey = context.getString(R.string.weibo_consumer_key);
		consumerSecret = context.getString(R.string.weibo_consumer_secret);
		apiUrl = context.getString(R.string.weibo_api_url);
		// A base ending in a slash would give a doubled slash in each endpoint.
		requestTokenUrl = apiUrl + "/oauth/request_token";
		authorizeUrl = apiUrl + "/oauth/authorize";
		accessTokenUrl = apiUrl + "/oauth/access_token";
		callbackUrl = context.getString(R.string.weibo_callback_url);
	}
}
