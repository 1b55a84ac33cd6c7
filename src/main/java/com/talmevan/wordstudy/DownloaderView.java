/*
 * Lets the user browse a server-hosted tree of study databases and download one into the study
 * folder. onCreate derives device identifiers, sets the path to "/" and starts a
 * DirectoryLoadThread. loadDirectory, reached through fetchDirectory, turns a JSON listing into
 * rows cached in directoryCache under currentPath, and openPath shows cached rows or starts
 * another load. Tapping a row opens that folder or, for .edb and .zip files, asks for confirmation
 * via DownloadConfirmListener; downloadDb streams the file, posts progress tasks to the handler
 * and unpacks archives. Static accessors expose the private state to the support-package helpers.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talmevan.wordstudy.lib.Stat;
import com.talmevan.wordstudy.lib.Study;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import support.DismissDialogTask;
import support.DownloadCancelListener;
import support.DownloadConfirmListener;
import support.DownloadStartTask;
import support.DownloadThread;
import support.DirectoryLoadThread;
import support.ExtractStartTask;
import support.ProgressUpdateTask;
import support.SetProgressMaxTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloaderView extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private AlertDialog alertDialog;
	/**
	 * Rows of the list now on screen. Each map holds "item", "desc", "fulldesc", "dbfile", "file"
	 * and "pic", and server entries also hold "filesize" and "itemcount". onItemClick indexes it
	 * by list position, so it must match the adapter's data.
	 */
	public List<Map<String, Object>> directoryItems;
	/**
	 * Parsed listings keyed by the exact path string they were loaded for. Once a path is here,
	 * openPath shows it without contacting the server again while this activity lives.
	 */
	private Map<String, Object> directoryCache = new HashMap<String, Object>();
	/**
	 * Display title per path, seeded with "/" as "Root". Folder titles are added as listings are
	 * parsed; they feed the header text and the parent's "back to" row.
	 */
	private Map<String, String> pathNames = new HashMap<String, String>();
	/**
	 * Path of the listing being shown or loaded. loadDirectory reads it to choose the cache key
	 * and the back rows, so it must be set before a load starts.
	 */
	private String currentPath = ""; 
	/**
	 * Row last tapped, read by helpers through getSelectedIndex.
	 */
	private int selectedIndex;
	private Thread downloadThread;
	/**
	 * Bytes written so far by downloadDb. It is reset to 0 at each download start and raised in
	 * batches before each progress post.
	 */
	private int downloadedBytes = 0;
	private ProgressDialog progressDialog;
	private Context context;
	private Handler handler;
	// Log tag
	String TAG = "DownloaderView";

	/**
	 * Wi-Fi MAC with separators removed, uppercased and prefixed with "N", or empty when the
	 * system gives none.
	 */
	public String macAddress = "";
	public String studyId = "";
	/**
	 * URL-encoded "sdk_manufacturermodel" string; it stays empty if any reflected Build field
	 * lookup fails.
	 */
	public String deviceInfo = "";
	private TextView topTextView;

	final int baseIndex = 0;

	// Accessors used by the helper tasks and listeners
	public static Handler getHandler(DownloaderView view) {
		return view.handler;
	}

	public static ProgressDialog getProgressDialog(DownloaderView view) {
		return view.progressDialog;
	}

	public static void setProgressDialog(DownloaderView view, ProgressDialog dialog) {
		view.progressDialog = dialog;
	}

	public static Context getContext(DownloaderView view) {
		return view.context;
	}

	public static AlertDialog getAlertDialog(DownloaderView view) {
		return view.alertDialog;
	}

	public static void setAlertDialog(DownloaderView view, AlertDialog dialog) {
		view.alertDialog = dialog;
	}

	public static Thread getDownloadThread(DownloaderView view) {
		return view.downloadThread;
	}

	public static int getDownloadedBytes(DownloaderView view) {
		return view.downloadedBytes;
	}

	public static String getCurrentPath(DownloaderView view) {
		return view.currentPath;
	}

	public static int getSelectedIndex(DownloaderView view) {
		return view.selectedIndex;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaderview);
		handler = new Handler();
		// The dialog is cancelable, and cancelling it hands control to DownloadCancelListener with
		// this activity.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading_please_wait), 
				getString(R.string.loading_connect_net), true, true, new DownloadCancelListener(this));
		topTextView = (TextView)findViewById(R.id.downloader_top_text);
		listView = (ListView) findViewById(R.id.downloader_list);

		context = this;
		// Get the mac address for stat
		WifiManager wifiMan = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// getMacAddress may return null, hence the branch below.
		macAddress = wifiInfo.getMacAddress();
		if (macAddress != null) {
			String macText="";
			// Drops '-' and ':' so "aa:bb:cc:dd:ee:ff" becomes "NAABBCCDDEEFF" after uppercasing
			// and the prefix.
			for(int i = 0;i<macAddress.length();i++){
				if (macAddress.charAt(i) == '-' || macAddress.charAt(i) == ':'){
					continue;
				} else {
					macText=macText+macAddress.charAt(i);
				}
			}
			macAddress = "N" + macText.toUpperCase();
		} else {
			macAddress = "";
		}

		studyId = Stat.getStudyId();

		try {
			// Build fields are read by reflection. Any missing field throws and is caught below,
			// leaving deviceInfo empty.
			int sdk = android.os.Build.VERSION.class.getField("SDK_INT").getInt(
					new android.os.Build.VERSION());
			String manufacturer = (String)android.os.Build.class.getField(
					"MANUFACTURER").get(new android.os.Build());
			String model = (String)android.os.Build.class.getField(
					"MODEL").get(new android.os.Build());
			android.os.Build.class.getField(
					"DEVICE").get(new android.os.Build());
			// For SDK 19, manufacturer "M" and model "X1" this yields "19_MX1", with the model
			// appended without a separator.
			deviceInfo = URLEncoder.encode(sdk + "_" + manufacturer + model, 
					"UTF-8");
		} catch(Exception e) {
			System.err.print(e.getMessage());
		}

		// The root listing is requested under "/", which loadDirectory treats as having no back
		// rows.
		currentPath = "/";
		pathNames.put(new String("/"), new String("Root"));
		progressDialog.dismiss();
		progressDialog.show();
		new DirectoryLoadThread(this).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The only menu entry uses id 0, which onOptionsItemSelected maps to finishing the
		// activity.
		menu.add(0, 0, 0, getResources().getString(R.string.str_cmd_back));           

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			finish();
			break;
		}

		return true;
	}

	/**
	 * Returns everything before the last '/' of currentPath, falling back to "/". For example
	 * "/a/b" gives "/a", while "/a" and "/" both give "/" because the cut leaves an empty string.
	 */
	private String getParentPath() {
		int pos = currentPath.lastIndexOf('/');
		String parentPath = "";
		if (pos >= 0) {
			parentPath =  currentPath.substring(0, pos);
			if (parentPath.equals("")) {
				parentPath = "/";
			}
		} else {
			parentPath = "/";
		}
		return parentPath;
	}

	/**
	 * Shows the listing for cPath from directoryCache if present. Otherwise it sets currentPath
	 * and starts a DirectoryLoadThread behind the progress dialog. The cache is keyed by exact
	 * string, so "/a" and "/a/" are separate entries.
	 */
	public final void openPath(String cPath) {
		directoryItems = new ArrayList<Map<String, Object>>();

		if (!directoryCache.containsKey(cPath)) {
			currentPath = cPath;

			// Start to load (Connect) server
			progressDialog.dismiss();
			progressDialog.show();
			new DirectoryLoadThread(this).start();
		} else {
			// If Cached, then lead it from cache
			currentPath = cPath;
			directoryItems = (List<Map<String, Object>>)directoryCache.get(cPath);
			topTextView.setText(pathNames.get(cPath));
			// Columns "pic", "item" and "desc" of each row map feed the icon, title and content
			// views of the row layout.
			ListAdapter listItemAdapter = new SimpleAdapter(this,
					directoryItems,
					R.layout.simple_list_item_2_pic,
					new String[] {"pic", "item", "desc"},
					new int[] {R.id.listitem_pic, R.id.listitem_title, R.id.listitem_content}
					);
			listView.setAdapter(listItemAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Static entry so helpers outside this class can run the private listing loader; returns its
	 * success flag.
	 */
	public static boolean fetchDirectory(DownloaderView view, String url) {
		return view.loadDirectory(url);
	}

	/**
	 * Fetches the listing at url, builds rows for currentPath and caches them; it does not touch
	 * the on-screen list. Returns false when the response has no body, or when the request, the
	 * reading or the JSON parsing throws, and in that case nothing is cached.
	 */
	private boolean loadDirectory(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
				StringBuilder builder = new StringBuilder();
				String line = null;
				// The whole body is collected before parsing, since JSONArray needs the complete
				// text.
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}

				// Convert Json to object
				String json = builder.toString();
				JSONArray jsonArray = new JSONArray(json);
				// Get the total items from json and countinue to get the items
				ArrayList<Map<String, Object>> saveDirectoryItems =
					new ArrayList<Map<String, Object>>();
				// If not Root level, then add Directory back and parent
				if (!currentPath.equals("/")) {
					// This first back row always targets "/", so any depth can return to the root
					// in one tap.
					Map<String, Object> directoryItem = 
						new HashMap<String, Object>();
					directoryItem.put("item", 
							getResources().getString(R.string.str_backto) +
							"/");
					directoryItem.put("desc", new String("Directory <<"));
					directoryItem.put("fulldesc", new String(""));
					directoryItem.put("dbfile", new String(""));
					directoryItem.put("file", "/");
					directoryItem.put("pic", R.drawable.choosedb_backroot);
					saveDirectoryItems.add(directoryItem);

					// A second row to the immediate parent is added only when that parent is not
					// root. At "/a" only the root row appears; at "/a/b" the rows lead to "/" and
					// "/a".
					if (!getParentPath().equals("/")) {
						Map<String, Object> directoryItemP = 
							new HashMap<String, Object>();
						directoryItemP.put("item", 
								getResources().getString(R.string.str_backto) +
								pathNames.get(getParentPath()));
						directoryItemP.put("desc", new String("Directory <<"));
						directoryItemP.put("fulldesc", new String(""));
						directoryItemP.put("dbfile", new String(""));
						directoryItemP.put("file", getParentPath());
						directoryItemP.put("pic", R.drawable.choosedb_back);
						saveDirectoryItems.add(directoryItemP);
					}
				}
				// Every entry must carry all six keys. getString throws on a missing one, which
				// makes the whole load return false.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					String dbName = item.getString("DBName");
					String dbNote = item.getString("DBNote");
					String fileName = item.getString("FileName");
					String dbFile = item.getString("DBFile");
					String fileSize = item.getString("FileSize");
					String itemCount = item.getString("ItemCount"); 

					Map<String, Object> saveDirectoryItem = 
						new HashMap<String, Object>();
					saveDirectoryItem.put("item", dbName);
					// Anything whose DBFile does not end in ".edb" is shown as a folder, and its
					// FileName is registered as a path titled by DBName.
					if (!dbFile.endsWith(".edb")) {
						// Push into path name list
						pathNames.put(fileName, dbName);
						saveDirectoryItem.put("item", dbName + " >>");
						saveDirectoryItem.put("desc", dbNote);
						saveDirectoryItem.put("fulldesc", new String(""));
						saveDirectoryItem.put("pic", R.drawable.choosedb_folder);
					} else {
						// FileSize in bytes, convert to Kbytes
						String showFileSize = "";
						try{
							// FileSize is in bytes and integer division truncates, so "150000"
							// shows "146 KB". A non-numeric size leaves the label blank.
							showFileSize = Integer.toString(
									Integer.parseInt(fileSize)/1024) + " KB";
						} catch(Exception ex) {
						}

						saveDirectoryItem.put("item", dbFile + "  " + showFileSize);
						saveDirectoryItem.put("desc", dbName + "  Items(" + 
								itemCount + ")");
						saveDirectoryItem.put("fulldesc", dbName + "  Items(" + 
								itemCount + ")" + "\n" + dbNote);
						saveDirectoryItem.put("pic", R.drawable.choosedb_downfile);
					}
					saveDirectoryItem.put("file", fileName);
					saveDirectoryItem.put("dbfile", dbFile);
					saveDirectoryItem.put("filesize", fileSize);
					saveDirectoryItem.put("itemcount", itemCount);
					saveDirectoryItems.add(saveDirectoryItem);
				}
				// Stored under currentPath as read at this moment, so a path change during a load
				// would file the rows under the new path.
				directoryCache.put(currentPath, saveDirectoryItems);

				is.close();
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Downloads serverUrl to saveStore in the study folder; for a ".zip" name it extracts the
	 * archive there and deletes it. Progress, extraction start and dialog dismissal go through
	 * dView.handler as posted tasks, and the dismiss task is posted on success and on failure
	 * alike. Failures are rethrown wrapped in Exception.
	 */
	public static void downloadDb(DownloaderView dView, String serverUrl, String saveStore) throws Exception {
		int count;
		String savePath = Study.getWordstudyPath() + "/";
		File file = new File(savePath + saveStore);

		dView.handler.post(new DownloadStartTask(dView));

		try {
			if (file.exists()) {
				// An existing file is never overwritten. This throw skips the inner catch, so the
				// existing file is left in place.
				throw new IOException("DB file already exist!");
			}

			try {
				file.createNewFile();
	            OutputStream output = new FileOutputStream(file);

				URL url = new URL(serverUrl);
				// Get the total File size
				URLConnection conn = url.openConnection();
				// getContentLength returns -1 when the server sends no length. Integer division
				// then makes the threshold below 0, so every read posts an update.
				final int iFileSize = conn.getContentLength();

				dView.downloadedBytes = 0;
				dView.handler.post(new SetProgressMaxTask(dView, iFileSize));

	            byte data[] = new byte[1024*8];
	            InputStream input = conn.getInputStream();
				BufferedInputStream in = new BufferedInputStream(input, 8192);

	            int totalBytesReaded = 0;
				// One task instance is reused for every post; it is given dView, the holder of
				// downloadedBytes.
				ProgressUpdateTask progressTask = new ProgressUpdateTask(dView);

	            while ((count = in.read(data)) != -1) {
	                // write data to file
	                output.write(data, 0, count);

	                totalBytesReaded += count;

	                // update the progress every 1/50 of the file
	                if (totalBytesReaded > (iFileSize/50)) {
	                	dView.downloadedBytes += totalBytesReaded;
	                	totalBytesReaded = 0;
	                	dView.handler.post(progressTask);
	                }
	            }
	            // Adds the last partial batch so that downloadedBytes ends at the total byte
	            // count.
	            dView.downloadedBytes += totalBytesReaded;
	            dView.handler.post(progressTask);

				output.close();
				input.close();

	            // Unzip if it's a zip file
	            if (saveStore.endsWith(".zip")) {
	    			dView.handler.post(new ExtractStartTask(dView, iFileSize));

	            	// Opened only after output is closed, so the archive on disk is complete.
	            	ZipFile zipFile = new ZipFile(file);
	            	Enumeration<? extends ZipEntry> zipEnum =
	            		zipFile.entries();

	            	while (zipEnum.hasMoreElements()) {
	            		final int BUFFER_SIZE = 8192;
	            		ZipEntry entry = zipEnum.nextElement();
	            		new StringBuilder("Extracting: ").append(entry);
	            		if(entry.isDirectory()) {
	            			// Assume directories all appear before files
	            			// in the zip
	            			File newDirectory = resolveEntryFile(savePath,
	            					entry.getName());
	            			// mkdir creates a single level only, so a nested directory needs its
	            			// parent entry extracted first.
	            			newDirectory.mkdir();
	            			continue;
	            		}
	            		BufferedInputStream zipFileStream = 
	            			new BufferedInputStream(zipFile.getInputStream(entry),
	            					BUFFER_SIZE);
	            		BufferedOutputStream extractedFile = null;
	            		int currentByte;
	            		// buffer for writing file
	            		byte data2[] = new byte[BUFFER_SIZE];
	            		// Each file entry's path also goes through resolveEntryFile, so an entry
	            		// resolving outside savePath aborts the whole download.
	            		FileOutputStream fos = new FileOutputStream(
	            				resolveEntryFile(savePath, entry.getName()));
	            		extractedFile = new BufferedOutputStream(fos, BUFFER_SIZE);
	            		while((currentByte = 
	            			zipFileStream.read(data2, 0, BUFFER_SIZE)) != -1) {
	            			extractedFile.write(data2, 0, currentByte);
	            		}
	            		extractedFile.flush();
	            		extractedFile.close();
	            		zipFileStream.close();
	            	}
	            	zipFile.close();
	            	// The archive is removed once every entry is extracted. If extraction throws,
	            	// the catch below removes it instead, and files already extracted stay.
	            	file.delete();
	            }
	            saveStore.replace(".zip", ".edb");
			} catch (Exception e) {
				// Removes the partial download target before rethrowing, so a retry does not hit
				// the "already exist" check.
				if (file.exists()) {
					file.delete();
				}
				throw new Exception(e);
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			// Runs after both success and failure, including the existing-file case.
			dView.handler.post(new DismissDialogTask(dView));
		}
	}

	/**
	 * Resolves entryName under basePath and throws IOException unless its canonical path equals
	 * the base or lies below it. The separator-terminated prefix keeps a sibling such as "/x/ws2"
	 * from matching the base "/x/ws". An entry such as "../a.edb" canonicalises outside the base
	 * and is rejected.
	 */
	private static File resolveEntryFile(String basePath, String entryName) throws IOException {
		String baseDir = new File(basePath).getCanonicalPath();
		File target = new File(basePath + "/" + entryName);
		String targetPath = target.getCanonicalPath();
		String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
		if (!targetPath.equals(baseDir) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;

		// Back rows carry an empty "dbfile", so they always take the folder branch and open their
		// "file" path.
		String srcFile = (String)directoryItems.get(selectedIndex).get("dbfile");
		String openPath = (String)directoryItems.get(selectedIndex).get("file");
		if (srcFile.endsWith(".edb") || srcFile.endsWith(".zip")) {
			// The thread is only created here, not started. Helpers reach it through
			// getDownloadThread, and DownloadConfirmListener is given this activity.
			downloadThread = new DownloadThread(this);

			View alertContent = View.inflate(this, R.layout.link_alert, null);
			TextView textView = (TextView)alertContent.findViewById(R.id.link_alert_message);

			// Makes the links in the HTML message clickable.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// fullDesc let it be here
			textView.setText(Html.fromHtml(getString(R.string.downloader_download_alert_message) +
					directoryItems.get(selectedIndex).get("fulldesc")));

			new AlertDialog.Builder(this)
			.setView(alertContent)
			.setTitle(getString(R.string.downloader_download_alert_title)
					+directoryItems.get(selectedIndex).get("item"))
					.setPositiveButton(getString(R.string.str_yes), new DownloadConfirmListener(this))
					.setNegativeButton(getString(R.string.str_no), null)
					.show();
		} else {
			// Open directory
			openPath(openPath);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks one level up until the path is "/" (length 1), then closes the activity;
		// returning true consumes the key. Other keys return false and are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPath.length() > 1) {
				// If not root path, then back to parent
				openPath(getParentPath());
			} else {
				this.finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
