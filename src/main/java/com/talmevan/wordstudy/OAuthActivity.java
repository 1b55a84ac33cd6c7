/*
 * Shows a timeline screen that is entered either directly or as the return step of an OAuth login.
 * With a non-empty "from" extra it asks WeiboTimelineHelper to show the timeline. Otherwise a
 * background thread reads the verifier from the intent's data URI, exchanges it for an access
 * token stored on the OAuthManager singleton and posts a first status. It then calls showProgress
 * on the UI thread to start a TimelineLoadThread. Any failure there shows an error toast and
 * closes the screen.
 */
package com.talmevan.wordstudy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.FriendTimelineClickListener;
import support.OAuthConfig;
import support.OAuthManager;
import support.OAuthToken;
import support.ReloginClickListener;
import support.TimelineLoadThread;
import support.UpdateStatusClickListener;
import support.UserTimelineClickListener;
import support.WeiboTimelineHelper;

public class OAuthActivity extends Activity {
	/**
	 * True only on the login-callback path; there the relogin button is hidden and the timeline
	 * load waits for the token thread.
	 */
	boolean isFirstLogin = false;

	public ProgressDialog progressDialog = null;
	
	public List<Map<String, Object>> timelineItems = 
		new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> friendItems = 
		new ArrayList<Map<String, Object>>();
	public long sinceId = 0;
	public long maxId = 0;
	public ListView timelineList;
    /**
     * Raised when a login or a load starts, and cleared by showProgress(false) or by a login
     * failure.
     */
    public boolean loading;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline);

		timelineList = (ListView)findViewById(R.id.timeline_list);

		// Check whether first login
		String flag = getIntent().getStringExtra("from");
		if (flag != null && flag.length() > 0) {
			// Directly get timeline just skip the login
			WeiboTimelineHelper whelper = new WeiboTimelineHelper(
					this);
			whelper.showTimeline();
		} else {
			isFirstLogin = true;
			loading = true;
			// Without a data URI the thread's first URI call throws a NullPointerException, which
			// takes the error path below.
			final Uri uri = getIntent().getData();
			// The token exchange and the first status go over the network, off the main thread; the
			// timeline loads once they are done. A failure is shown and closes the screen.
			new Thread() {
				public void run() {
					try {
						OAuthConfig oAuthConfig = OAuthManager.getManager().oAuthConfig;
						String verifier = uri.getQueryParameter("oauth_verifier");
						OAuthToken accessToken = oAuthConfig.provider.retrieveAccessToken(oAuthConfig, verifier);

						OAuthManager oAuthManager = OAuthManager.getManager();
						oAuthManager.oAuthToken = accessToken;
						oAuthManager.clientId = accessToken.getToken(); 
						oAuthManager.clientSecret = accessToken.getTokenSecret(); 			
				
						WeiboTimelineHelper weiboHelper = new WeiboTimelineHelper(OAuthActivity.this);
						weiboHelper.setAccessToken(accessToken.getToken(), accessToken.getTokenSecret(),
								accessToken.userId, accessToken.screenName);
						String weiboWords = weiboHelper.buildStatusText();

						// An empty generated text falls back to the str_weibo_firststatus string.
						if (weiboWords.length() > 0) {
							weiboHelper.updateStatus(weiboWords);
						} else {
							weiboHelper.updateStatus(
									getResources().getString(R.string.str_weibo_firststatus));
						}
						runOnUiThread(new Runnable() {
							public void run() {
								showProgress(true);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								loading = false;
								Toast.makeText(OAuthActivity.this, getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				}
			}.start();
		}
		
		Button btnFriendTimeLine
		 = (Button)findViewById(R.id.btn_getfriendtimeline);
        btnFriendTimeLine.setOnClickListener(new FriendTimelineClickListener(this));
        
		Button btnUserTimeLine
		 = (Button)findViewById(R.id.btn_getusertimeline);
        btnUserTimeLine.setOnClickListener(new UserTimelineClickListener(this));
        
		Button btnUpdateStatus
		 = (Button)findViewById(R.id.btn_updatestatus);
        btnUpdateStatus.setOnClickListener(new UpdateStatusClickListener(this));
        
		Button btnReLogin = (Button)findViewById(R.id.btn_reloginweibo);
		btnReLogin.setOnClickListener(new ReloginClickListener(this));
		// Only the direct path starts loading here; on the login path showProgress runs from the
		// token thread once it succeeds.
		if (isFirstLogin) {
			btnReLogin.setVisibility(Button.INVISIBLE);
		} else {
			showProgress(true);
		}
	}
	
    /**
     * Records the flag. Only on the first call does it create and show the progress dialog and
     * start one TimelineLoadThread; later calls, including showProgress(false), only change
     * loading.
     */
    public final void showProgress(boolean show) {
        loading = show;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.str_wait));
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setMessage(getResources().getString(R.string.str_loading));
            progressDialog.show();
            new TimelineLoadThread(this).start();
        }
    }
}
