// Stand-in for Google Analytics, which can't be had here: it reports nowhere, only logs.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		Log.d("GoogleAnalytics", "start " + activity.getLocalClassName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d("GoogleAnalytics", "stop " + activity.getLocalClassName());
	}
}
