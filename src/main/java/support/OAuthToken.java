package support;

/** An OAuth token with its secret; an access token also names its user. */
public class OAuthToken {
	private String token;
	private String tokenSecret;
	public String userId;
	public String screenName;

	public OAuthToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
