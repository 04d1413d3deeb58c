package in.co.lanvelio.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Gets a push registration id for this install and saves it on the server.
 */
public class GcmHandler {
	private final static String LOG_TAG = "LanveLio" + GcmHandler.class.getSimpleName();
	/**
	 * Project number of the push sender. The real one is not known, so this is a placeholder.
	 */
	private static final String SENDER_ID = "000000000000";
	private static final String PREFERENCE_GCM_REGISTRATION_ID = "gcm_registration_id";

	/**
	 * Does nothing when an id is already stored, unless force is set. The id is stored only after
	 * the server accepted it, so a failed attempt is tried again next time.
	 */
	public void register(final Activity activity, boolean force) {
		final SettingsPreference sp = MyApp.getSettings();
		if (!force && sp.getString(PREFERENCE_GCM_REGISTRATION_ID) != null) {
			return;
		}
		// Both the push service and the post block, so they run off the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				final String registrationId;
				try {
					registrationId = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
				} catch (IOException e) {
					Log.w(LOG_TAG, "Push registration failed: " + e.getMessage());
					return null;
				}
				Log.v(LOG_TAG, "Got push registration id.");

				List<NameValuePair> nv = new ArrayList<NameValuePair>();
				nv.add(new BasicNameValuePair("registration_id", registrationId));
				MyPost post = new MyPost(MyUrls.SAVE_GCM_REG_ID, new ListenerAdapter() {
					@Override
					public void onSuccess(JSONObject res) {
						sp.setString(PREFERENCE_GCM_REGISTRATION_ID, registrationId);
					}

					@Override
					public void onError(Exception e) {
						e.printStackTrace();
					}
				});
				post.init(nv);
				return null;
			}
		}.execute();
	}
}
