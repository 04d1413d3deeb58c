/*
 * Plain stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics v3, which
 * is not served). It sends nothing; activity starts and stops are only logged.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String LOG_TAG = "EasyTracker";

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.v(LOG_TAG, "activityStart: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.v(LOG_TAG, "activityStop: " + activity.getClass().getSimpleName());
	}
}
