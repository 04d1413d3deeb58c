/*
 * Plain stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (the Google Cloud Messaging
 * push service, which is not served). register returns a registration id for this install: made
 * once from a random UUID and kept in preferences of its own.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFERENCES_NAME = "google_cloud_messaging";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * The same id for every call and every sender, until the app's data is cleared.
	 */
	public String register(String... senderIds) throws IOException {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String registrationId = pref.getString(KEY_REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			pref.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		return registrationId;
	}
}
