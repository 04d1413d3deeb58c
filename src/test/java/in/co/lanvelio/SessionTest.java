package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import in.co.lanvelio.activities.LandingActivity;
import in.co.lanvelio.activities.SplashScreenActivity;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUrls;
import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyGet;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

public class SessionTest extends AppTestCase {

	/**
	 * The 401 rule: an authorized request without a token logs in to a session first and
	 * then runs; with a token the server doesn't know it gets 401, logs in again and is repeated.
	 */
	@Test
	public void authorizedRequestsLogInFirst() {
		long me = signUp("Usha", newPhone());
		assertEquals(me, groupMembers().optJSONArray("data").optJSONObject(0).optLong("id"));
		String token = Auth.getToken();
		assertNotNull(token);

		Auth.setToken("expired");
		assertEquals(me, groupMembers().optJSONArray("data").optJSONObject(0).optLong("id"));
		assertNotEquals("expired", Auth.getToken());
		assertNotEquals(token, Auth.getToken());
	}

	/**
	 * The launcher sends the push registration id; the device keeps it only once the server
	 * has it (not after an offline launch), and with an id kept a launch (force=false) sends nothing.
	 */
	@Test
	public void launchRegistersThePushIdOnce() {
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
		Backend.User me = server.backend().user(signUp("Gita", newPhone()));
		online(false);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
		waitFor("the landing page", () -> started(splash, LandingActivity.class) != null);
		finishQueuedTasks();
		assertNull(MyApp.getSettings().getString("gcm_registration_id"));
		assertNull(me.gcmRegistrationId);

		online(true);
		MyApp.saveGcmId(splash, false);
		finishQueuedTasks();
		assertNotNull(me.gcmRegistrationId);
		assertEquals(me.gcmRegistrationId, MyApp.getSettings().getString("gcm_registration_id"));

		me.gcmRegistrationId = null;
		MyApp.saveGcmId(splash, false);
		finishQueuedTasks();
		assertNull(me.gcmRegistrationId);
	}

	/** GET get_group_members, an authorized route, as AddUserActivity's list does. */
	private static JSONObject groupMembers() {
		JSONObject[] got = new JSONObject[1];
		new MyGet(MyUrls.GET_ALL_USERS_FROM_CONTRIBUTORS, new ListenerAdapter() {
			@Override
			public void onSuccess(JSONObject res) {
				got[0] = res;
			}
		}).init();
		assertNotNull(got[0]);
		return got[0];
	}

}
