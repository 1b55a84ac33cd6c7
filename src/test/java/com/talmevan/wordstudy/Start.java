package com.talmevan.wordstudy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The app's start here: runs Word, the launcher activity, under Robolectric with the stand-in server of stubs/ and
 * prints what the screen shows. Run by the README's start command, not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		System.out.println(screen(startApp()));
	}

	/** Starts the stand-in server and Word as a device would, and waits for StartupThread's work. */
	public static Word startApp() {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860123456789012");
		Word word = Robolectric.buildActivity(Word.class).setup().get();
		waitFor(() -> !word.progressDialog.isShowing());
		return word;
	}

	/** Runs the main looper until the condition holds (at most ten seconds). */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The title, the visible texts and list rows of the activity, then the open dialog if any. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]\n");
		dump(activity.findViewById(android.R.id.content), out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
			out.append(shadowOf(dialog).getMessage()).append('\n');
			for (int b = AlertDialog.BUTTON_NEUTRAL; b <= AlertDialog.BUTTON_POSITIVE; b++)
				if (dialog.getButton(b) != null && dialog.getButton(b).getVisibility() == View.VISIBLE)
					out.append(" [").append(dialog.getButton(b).getText()).append("]");
			out.append('\n');
		}
		return out.toString();
	}

	private static Object row(Object item) {
		if (!(item instanceof java.util.Map))
			return item;
		java.util.Map<?, ?> map = (java.util.Map<?, ?>) item;
		Object title = map.containsKey("title") ? map.get("title") : map.get("item");
		return title + (map.get("desc") != null ? " - " + map.get("desc") : "");
	}

	private static void dump(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				out.append(" * ").append(row(adapter.getItem(i))).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			boolean button = v instanceof Button;
			out.append(button ? " [" : " ").append(((TextView) v).getText()).append(button ? "]\n" : "\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
