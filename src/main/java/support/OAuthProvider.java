/*
 * Performs the OAuth 1.0a handshake. retrieveRequestToken stores a request token in this instance,
 * and retrieveAccessToken must follow on the same instance, trading that token and the verifier
 * for an access token. Both go through request, which signs, sends and returns the response text;
 * form splits that text into a map.
 */
package support;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0a (RFC 5849) with HMAC-SHA1 signatures over HttpURLConnection. */
public class OAuthProvider {
	/**
	 * Set by retrieveRequestToken and read by retrieveAccessToken; before the first call it is
	 * null, so the access request would carry no token.
	 */
	private OAuthToken requestToken;

	/** Gets a request token for the config's callback and returns the authorize URL to open. */
	public String retrieveRequestToken(OAuthConfig config) throws Exception {
		Map<String, String> m = form(request(config, "POST", config.requestTokenUrl, null, "oauth_callback", config.callbackUrl));
		requestToken = new OAuthToken(m.get("oauth_token"), m.get("oauth_token_secret"));
		return config.authorizeUrl + "?oauth_token=" + encode(requestToken.getToken());
	}

	public OAuthToken retrieveAccessToken(OAuthConfig config, String verifier) throws Exception {
		Map<String, String> m = form(request(config, "POST", config.accessTokenUrl, requestToken, "oauth_verifier", verifier));
		OAuthToken token = new OAuthToken(m.get("oauth_token"), m.get("oauth_token_secret"));
		// user_id and screen_name stay null when the response lacks them.
		token.userId = m.get("user_id");
		token.screenName = m.get("screen_name");
		return token;
	}

	/** A signed request; params are name/value pairs: oauth_* go to the header, the rest to the form body. */
	public static String request(OAuthConfig config, String method, String url, OAuthToken token, String... params) throws Exception {
		// Both maps sort by key, giving the parameter order the signature base needs: oauth holds
		// header values, all holds every encoded pair that gets signed.
		TreeMap<String, String> oauth = new TreeMap<String, String>();
		TreeMap<String, String> all = new TreeMap<String, String>();
		// 12 random bytes encode to exactly 16 URL-safe Base64 characters, with no padding.
		byte[] nonce = new byte[12];
		new SecureRandom().nextBytes(nonce);
		oauth.put("oauth_consumer_key", config.consumerKey);
		oauth.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", "1.0");
		if (token != null) {
			oauth.put("oauth_token", token.getToken());
		}
		String body = "";
		// Reads pairs two at a time, so params must have even length; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i].startsWith("oauth_")) {
				oauth.put(params[i], params[i + 1]);
			} else {
				body += (body.length() > 0 ? "&" : "") + encode(params[i]) + "=" + encode(params[i + 1]);
				all.put(encode(params[i]), encode(params[i + 1]));
			}
		}
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			all.put(encode(e.getKey()), encode(e.getValue()));
		}
		String normalized = "";
		for (Map.Entry<String, String> e : all.entrySet()) {
			normalized += (normalized.length() > 0 ? "&" : "") + e.getKey() + "=" + e.getValue();
		}
		// Method, encoded URL and encoded sorted pairs joined by &. The URL must carry no query
		// string, because its parameters are never added to the signed set.
		String base = method + "&" + encode(url) + "&" + encode(normalized);
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is consumerSecret&tokenSecret; with no token it ends in a bare &.
		mac.init(new SecretKeySpec((encode(config.consumerSecret) + "&" + (token == null ? "" : encode(token.getTokenSecret())))
				.getBytes("UTF-8"), "HmacSHA1"));
		// The signature is added after signing, so it appears in the header but not in the base
		// string.
		oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
		String header = "";
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			header += (header.length() > 0 ? ", " : "OAuth ") + encode(e.getKey()) + "=\"" + encode(e.getValue()) + "\"";
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Authorization", header);
		if (body.length() > 0) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + ": HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** Percent-encoding of RFC 5849 (3.6). */
	static String encode(String s) throws IOException {
		// URLEncoder does form encoding, so + becomes %20, * becomes %2A and %7E turns back into
		// ~; for example "a b*~" gives a%20b%2A~.
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * Splits a body such as oauth_token=x&oauth_token_secret=y into a map. A pair without = maps
	 * to an empty string, and a repeated name keeps its last value.
	 */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.trim().split("&")) {
			String[] p = kv.split("=", 2);
			m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		return m;
	}
}
