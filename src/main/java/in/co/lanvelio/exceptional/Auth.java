/*
 * Keeps the process-wide session token and logs in with the stored user id and device password. On
 * a successful post, the token is set first. Credentials are then replaced if the server sent a
 * non-empty device_password, and the profile fields are saved before the caller gets
 * onSuccess(null). A missing required field is reported through onError; by then the token may
 * already be set.
 */
package in.co.lanvelio.exceptional;

import android.util.Log;

import in.co.lanvelio.network_connector.ListenerAdapter;
import in.co.lanvelio.network_connector.MyPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Auth {
	private static final String LOG_TAG = "LanveLio" + Auth.class.getSimpleName();
	/**
	 * Static and null until a login response sets it.
	 */
	private static String token = null;

	public static String getToken()
	{
		return token;
	}
	public static void setToken(String t)
	{
		Log.i(LOG_TAG, "Setting token.");
		token  = t;
	}
	
	
	public void login(final ListenerAdapter loginCallback) {
		Log.d(LOG_TAG,"Going to login.");
		SettingsPreference settingsPreference  = MyApp.getSettings();
		String userId = settingsPreference.getUserId();
		String devicePassword = settingsPreference.getDevicePassword();
		List<NameValuePair> nv = new ArrayList<NameValuePair>();
		nv.add(new BasicNameValuePair("user_id",userId));
		nv.add(new BasicNameValuePair("device_password",devicePassword));
		final Auth auth = this;
		MyPost loginPage = new MyPost(MyUrls.LOGIN_PAGE, new ListenerAdapter(){

			@Override
			public void onSuccess(JSONObject res) {
				try {
					setToken(res.getString("token"));
					
					// An absent or empty device_password keeps the stored credentials.
					if (!res.optString("device_password","").equals(""))
					{
						auth.setCredentials(res.getString("user_id"),res.getString("device_password"));
					}
					// phone_number and email are required; a missing name is saved as an empty
					// string.
					setProfileData(res.getString("phone_number"), res.optString("name",""), res.getString("email"));
					loginCallback.onSuccess(null);

				
				} catch (JSONException e) {
					loginCallback.onError(e);
					
				}
				
			}

			@Override
			public void onError(Exception e)
			{
				loginCallback.onError(e);
			}
			@Override
			public void onOffline() {
				loginCallback.onOffline();
			}
			
		});
		loginPage.init( nv);
	}
	public void setCredentials(String userId, String devicePassword) {
		SettingsPreference settingsPreference  = MyApp.getSettings();
		settingsPreference.setUserId(userId);
		settingsPreference.setDevicePassword(devicePassword);
	}
	public void setProfileData(String userphoneNumber, String userName,String emailId) {
		SettingsPreference settingsPreference  = MyApp.getSettings();
		settingsPreference.setUserPhoneNumber(userphoneNumber);
		settingsPreference.setUserName(userName);
		settingsPreference.setUserEmail(emailId);
	}
}
