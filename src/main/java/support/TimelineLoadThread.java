/*
 * Builds list rows from a timeline's JSON on a worker thread and touches the activity only inside
 * a Runnable posted to the UI thread. reload is the entry point for the timeline buttons. run
 * fetches through WeiboTimelineHelper, maps each status to a two-line row, and the posted step
 * either installs the rows or shows an error toast.
 */
package support;

import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talmevan.wordstudy.OAuthActivity;
import com.talmevan.wordstudy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads a timeline off the main thread, then lists it in OAuthActivity and closes its loading dialog. */
public class TimelineLoadThread extends Thread {
	private OAuthActivity activity;
	/**
	 * Chooses the timeline to fetch, FRIENDS_TIMELINE or USER_TIMELINE; the one-argument
	 * constructor picks friends.
	 */
	private int timeline;

	public TimelineLoadThread(OAuthActivity activity) {
		this(activity, WeiboTimelineHelper.FRIENDS_TIMELINE);
	}

	public TimelineLoadThread(OAuthActivity activity, int timeline) {
		this.activity = activity;
		this.timeline = timeline;
	}

	/** Shows the loading dialog again and loads the timeline (the buttons). */
	public static void reload(OAuthActivity activity, int timeline) {
		// While activity.loading is set, the request is dropped instead of starting a second
		// thread.
		if (!activity.loading) {
			activity.showProgress(true);
			activity.progressDialog.show();
			new TimelineLoadThread(activity, timeline).start();
		}
	}

	@Override
	public void run() {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		boolean loaded = false;
		try {
			JSONArray statuses = new JSONArray(new WeiboTimelineHelper(activity).getTimeline(timeline));
			for (int i = 0; i < statuses.length(); i++) {
				JSONObject status = statuses.getJSONObject(i);
				Map<String, Object> item = new HashMap<String, Object>();
				// Example: a status with text t, user screen_name u and created_at c becomes title
				// t and description "u  c", with two spaces between.
				item.put("title", status.getString("text"));
				item.put("desc", status.getJSONObject("user").getString("screen_name") + "  " + status.getString("created_at"));
				items.add(item);
			}
			// Only reached after every status has parsed, so an exception from the fetch or a
			// missing JSON key discards any partial rows.
			loaded = true;
		} catch (Exception e) {
		}
		final boolean ok = loaded;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (ok) {
					activity.timelineItems = items;
					activity.timelineList.setAdapter(new SimpleAdapter(activity, items, android.R.layout.simple_list_item_2,
							new String[] { "title", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				} else {
					Toast.makeText(activity, activity.getString(R.string.weibo_error), Toast.LENGTH_LONG).show();
				}
				activity.progressDialog.dismiss();
				// The flag is cleared last, on the UI thread, so a new reload is accepted only
				// once the list or the toast is showing.
				activity.loading = false;
			}
		});
	}
}
