package com.MIRIVO.sph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.MIRIVO.sph.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: opens the screen named in -Dstart="Screen key=value ..."
 * in Robolectric and prints what it shows. "data=URI" makes a VIEW Intent,
 * "pref.KEY=value" is stored in the app's preferences, any other pair is an extra.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		String[] args = System.getProperty("start", "WebViewAct").trim().split("\\s+");
		Class<? extends Activity> screen = Class.forName("com.MIRIVO.sph." + args[0]).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(PreferenceUtils.NAME, 0).edit();
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			if (kv[0].equals("data")) {
				intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(kv[1]));
			} else if (kv[0].startsWith("pref.")) {
				prefs.putString(kv[0].substring(5), kv[1]);
			} else {
				intent.putExtra(kv[0], kv[1]);
			}
		}
		prefs.commit();
		print(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView) {
			System.out.println("WebView loads: " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
