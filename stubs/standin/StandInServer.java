// A stand-in for the app's update, card, book and microblog servers, used by tests and the start.
package standin;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
	public static int latestBuild = 0;
	public static String updateDesc = "";
	public static String updateUrl = "";
	public static String expire = "0";
	// the folder of books served; tests set their own
	public static File booksDir = new File("stubs/books");

	// microblog: the one user every sign-in gets
	public static final String USER_ID = "1001", SCREEN_NAME = "wordstudy_user";

	private static HttpServer server;
	private static int serial = 0;
	// request token -> {secret, callback, verifier}; access token -> {secret}
	private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();
	private static final LinkedList<JSONObject> statuses = new LinkedList<JSONObject>();

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		HttpsServer https;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (HttpServer s : new HttpServer[] { server, https }) {
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", StandInServer::handle);
			s.start();
		}
	}

	// TLS for https://download.example (the update check): a key made by keytool for this run, which this JVM's
	// HTTPS connections alone trust
	private static SSLContext tls() throws Exception {
		char[] pass = "standin".toCharArray();
		File ks = File.createTempFile("standin", ".p12");
		ks.delete();
		ks.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
				"-keyalg", "EC", "-dname", "CN=download.example", "-ext", "SAN=dns:download.example", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		return ssl;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			// the update server answers over TLS only
			if (path.startsWith("/update/") && ex instanceof HttpsExchange) {
				if (latestBuild < 0) {
					send(ex, 404, "text/plain", "");
				} else {
					send(ex, 200, "text/xml", "<response result=\"0\" expire=\"" + x(expire) + "\"><softupdate lastver=\""
							+ latestBuild + "\" desc=\"" + x(updateDesc) + "\" url=\"" + x(updateUrl) + "\"/></response>");
				}
			} else if (path.equals("/register")) {
				send(ex, 200, "text/xml", "<response result=\"refused\"/>");
			} else if (path.equals("/books/list")) {
				send(ex, 200, "application/json", list(p.containsKey("path") ? p.get("path") : "/").toString());
			} else if (path.startsWith("/books/files/")) {
				File f = new File(booksDir, path.substring(13));
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "");
					return;
				}
				ex.sendResponseHeaders(200, f.length());
				try (OutputStream os = ex.getResponseBody()) {
					Files.copy(f.toPath(), os);
				}
			} else if (path.startsWith("/oauth/") || path.startsWith("/statuses/")) {
				weibo(ex, path, p);
			} else {
				send(ex, 404, "text/plain", "");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static JSONArray list(String path) throws Exception {
		String rel = path.replaceAll("/+$", "");
		JSONArray a = new JSONArray();
		for (File f : entries(new File(booksDir, rel))) {
			JSONObject o = new JSONObject().put("DBNote", "");
			if (f.isDirectory()) {
				o.put("DBName", f.getName()).put("FileName", rel + "/" + f.getName()).put("DBFile", "")
						.put("FileSize", "0").put("ItemCount", String.valueOf(entries(f).length));
			} else {
				String name = f.getName(), count = "0";
				if (name.endsWith(".edb")) {
					SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
					try {
						name = DatabaseUtils.stringForQuery(db, "SELECT value FROM info WHERE key=?", new String[] { "name" });
						count = String.valueOf(DatabaseUtils.queryNumEntries(db, "words"));
					} finally {
						db.close();
					}
				}
				String url = "http://books.example/books/files";
				for (String s : (rel + "/" + f.getName()).substring(1).split("/")) {
					url += "/" + URLEncoder.encode(s, "UTF-8").replace("+", "%20");
				}
				o.put("DBName", name).put("FileName", url).put("DBFile", f.getName())
						.put("FileSize", String.valueOf(f.length())).put("ItemCount", count);
			}
			a.put(o);
		}
		return a;
	}

	// sub-folders and .edb/.zip files of a folder, by name
	private static File[] entries(File dir) {
		File[] fs = dir.listFiles(f -> f.isDirectory() || f.getName().endsWith(".edb") || f.getName().endsWith(".zip"));
		if (fs == null) {
			return new File[0];
		}
		Arrays.sort(fs);
		return fs;
	}

	private static synchronized void weibo(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String token = p.get("oauth_token");
		// only the browser's authorize page comes unsigned
		if (!p.containsKey("oauth_signature") && !path.equals("/oauth/authorize")) {
			send(ex, 401, "text/plain", "unsigned request");
			return;
		}
		if (path.equals("/oauth/request_token")) {
			String t = "rt" + (++serial), s = "rs" + serial;
			requestTokens.put(t, new String[] { s, p.get("oauth_callback"), "v" + serial });
			send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + s + "&oauth_callback_confirmed=true");
			return;
		}
		if (path.equals("/oauth/authorize")) {
			String[] rt = requestTokens.get(token);
			if (rt == null) {
				send(ex, 401, "text/plain", "unknown token");
				return;
			}
			// The redirect is sent at once, without the page on which an OAuth 1.0 provider has
			// the user sign in and approve the request before the redirect.
			ex.getResponseHeaders().set("Location", rt[1] + (rt[1].contains("?") ? "&" : "?") + "oauth_token=" + token
					+ "&oauth_verifier=" + rt[2]);
			send(ex, 302, "text/plain", "");
			return;
		}
		if (path.equals("/oauth/access_token")) {
			String[] rt = requestTokens.remove(token);
			if (rt == null || !rt[2].equals(p.get("oauth_verifier"))) {
				send(ex, 401, "text/plain", "bad token or verifier");
				return;
			}
			String t = "at" + (++serial), s = "as" + serial;
			accessTokens.put(t, s);
			send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + s + "&user_id=" + USER_ID
					+ "&screen_name=" + SCREEN_NAME);
			return;
		}
		if (!accessTokens.containsKey(token)) {
			send(ex, 401, "text/plain", "not signed in");
			return;
		}
		if (path.equals("/statuses/update.json")) {
			JSONObject st = new JSONObject().put("id", statuses.size() + 1).put("text", p.get("status"))
					.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
					.put("user", new JSONObject().put("id", USER_ID).put("screen_name", SCREEN_NAME));
			statuses.addFirst(st);
			send(ex, 200, "application/json", st.toString());
		} else if (path.equals("/statuses/friends_timeline.json") || path.equals("/statuses/user_timeline.json")) {
			// the only user follows nobody, so both timelines hold the user's own statuses
			send(ex, 200, "application/json", new JSONArray(statuses).toString());
		} else {
			send(ex, 404, "text/plain", "");
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = form(ex.getRequestURI().getRawQuery());
		m.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			m.putAll(form(auth.substring(6).replace("\"", "").replaceAll(",\\s*", "&")));
		}
		return m;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && s.length() > 0) {
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}
		return m;
	}

	private static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
