/*
 * Keeps the user profile, sync timestamps and notification choices in one private
 * SharedPreferences file named "settings_preference". A lazily created singleton fronts typed
 * getters and setters. Every call fetches the preferences from MyApp's application context, and
 * every write uses a fresh editor that is committed synchronously, so a value is stored before the
 * setter returns. String reads treat the stored text "null" the same as an absent key.
 */
package in.co.lanvelio.exceptional;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import in.co.lanvelio.R;

public class SettingsPreference
{
    private static final String SETTINGS_PREFERENCE_NAME = "settings_preference";

    private static final String PREFERENCE_USER_ID = "user_id";
    private static final String PREFERENCE_USER_NAME = "user_name";
    private static final String PREFERENCE_USER_EMAIL = "user_email";
    private static final String PREFERENCE_USER_PHONE_NUMBER = "user_phone_number";
    private static final String PREFERENCE_VALID_USER = "user_validity";

    /**
     * These two long timestamps read back as 0 until they are first written.
     */
    private static final String PREFERENCE_SHOPITEMLIST_MODIFIED_AT_SERVER = "shopitemlist_modified_at_server";
    private static final String PREFERENCE_SHOPITEMLIST_MODIFIED_BY_APP = "shopitemlist_modified_by_app";
    private static final String PREFERENCE_TURN_OFF_ALL_NOTIFICATIONS = "turn_off_all_notifications";
    private static final String PREFERENCE_ALERT_WHEN_INSIDE_STORE = "alert_when_inside_store";
    private static final String PREFERENCE_SKIP_REGISTRATION = "skip_registration";
    private static final String PREFERENCE_DEVICE_PASSWORD = "device_password";
    private static final String PREFERENCE_ALERT_BEFORE_SHOP_TIME = "alert_before_shop_time";
    /**
     * The single instance, created on the first getInstance call.
     */
    private static SettingsPreference settingsPreference;

    private SettingsPreference()
    {
    }

    /**
     * Synchronized so that two threads calling it at first use cannot create two instances.
     */
    public synchronized static SettingsPreference getInstance()
    {
        if(settingsPreference == null)
        {
            settingsPreference = new SettingsPreference();
        }
        return settingsPreference;
    }

    public SharedPreferences getSharedPreferences()
    {
        return MyApp.getAppContext().getSharedPreferences(SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private Editor getSharedPreferenceEditor()
    {
        return getSharedPreferences().edit();
    }

    /**
     * Returns null for a missing key and also for the literal text "null", so a setter given
     * "null" reads back as null.
     */
    public String getString(String name)
    {
        SharedPreferences pref = getSharedPreferences();
        String ret = pref.getString(name, null);
        if(ret == null || ret.equals("null"))
        {
            ret = null;
        }
        return ret;
    }

    /**
     * An absent key reads as false, so every boolean setting starts off.
     */
    public boolean getBoolean(String name)
    {
        return getSharedPreferences().getBoolean(name, false);
    }

    public String getDevicePassword()
    {
        return getString(PREFERENCE_DEVICE_PASSWORD);
    }

    public String getUserId()
    {
        return getString(PREFERENCE_USER_ID);
    }

    public void setString(String name, String value)
    {
        Editor editor = getSharedPreferenceEditor();
        editor.putString(name, value);
        // commit writes to storage on the calling thread before returning; its success flag is
        // ignored.
        editor.commit();
    }

    private void setBoolean(String name, boolean value)
    {
        Editor editor = getSharedPreferenceEditor();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * True until setSkipRegitration has stored true, and no method of this class stores false
     * under that key.
     */
    public boolean needRegisteration()
    {
        return !getBoolean(PREFERENCE_SKIP_REGISTRATION);
    }

    public void setSkipRegitration()
    {
        setBoolean(PREFERENCE_SKIP_REGISTRATION, true);
    }

    public void setUserId(String userId)
    {
        setString(PREFERENCE_USER_ID, userId);
    }

    public void setDevicePassword(String devicePassword)
    {
        setString(PREFERENCE_DEVICE_PASSWORD, devicePassword);
    }

    public void setUserName(String userName)
    {
        setString(PREFERENCE_USER_NAME, userName);
    }

    public void setUserEmail(String userEmail)
    {
        setString(PREFERENCE_USER_EMAIL, userEmail);
    }

    public String getUserName()
    {
        return getString(PREFERENCE_USER_NAME);
    }

    public String getUserEmail()
    {
        return getString(PREFERENCE_USER_EMAIL);
    }

    public void setUserPhoneNumber(String userphoneNumber)
    {
        setString(PREFERENCE_USER_PHONE_NUMBER, userphoneNumber);
    }

    public String getUserPhoneNumber()
    {
        return getString(PREFERENCE_USER_PHONE_NUMBER);
    }

    public void setUserValidity(String validity)
    {
        setString(PREFERENCE_VALID_USER, validity);
    }

    public String getUserValidity()
    {
        return getString(PREFERENCE_VALID_USER);
    }

    /**
     * Defaults to 0 when it has never been set.
     */
    public long getShopItemListLastModifiedAtServer()
    {
        return getSharedPreferences().getLong(PREFERENCE_SHOPITEMLIST_MODIFIED_AT_SERVER, 0);
    }

    public void setShopItemListLastModifiedAtServer(long modifiedDate)
    {
        Editor editor = getSharedPreferenceEditor();
        editor.putLong(PREFERENCE_SHOPITEMLIST_MODIFIED_AT_SERVER, modifiedDate);
        editor.commit();
    }

    public void setShopItemListLastModifiedByApp(long modifiedDate)
    {
        Editor editor = getSharedPreferenceEditor();
        editor.putLong(PREFERENCE_SHOPITEMLIST_MODIFIED_BY_APP, modifiedDate);
        editor.commit();
    }

    public long getShopItemListLastModifiedByApp()
    {
        return getSharedPreferences().getLong(PREFERENCE_SHOPITEMLIST_MODIFIED_BY_APP, 0);
    }

    /**
     * The value is stored under the turn-off key, so passing true means notifications are off,
     * which is how isNotificationsTurnedOff reads it back.
     */
    public void setNotifications(boolean notifications)
    {
        setBoolean(PREFERENCE_TURN_OFF_ALL_NOTIFICATIONS, notifications);
    }

    public boolean isNotificationsTurnedOff()
    {
        return getBoolean(PREFERENCE_TURN_OFF_ALL_NOTIFICATIONS);
    }

    public void setAlert(boolean alert)
    {
        setBoolean(PREFERENCE_ALERT_WHEN_INSIDE_STORE, alert);
    }

    public boolean isAlertInsideStore()
    {
        return getBoolean(PREFERENCE_ALERT_WHEN_INSIDE_STORE);
    }

    public void setAlertBeforeShopTime(String alertbeforeshoptime)
    {
        setString(PREFERENCE_ALERT_BEFORE_SHOP_TIME, alertbeforeshoptime);
    }

    public String getAlertBeforeShopTime()
    {
        // When nothing is stored, the first entry of the notification_times string array is
        // returned without being written back.
        String ret =  getString(PREFERENCE_ALERT_BEFORE_SHOP_TIME);
        if(ret== null){
            ret = MyApp.getResourceStringArray(R.array.notification_times)[0];
        }
        return ret;
    }

}
