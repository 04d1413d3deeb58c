/*
 * Application subclass that keeps the application context in a static field set in onCreate. It
 * exposes static helpers built on that context for resources, layout inflation, bitmaps, settings
 * and telephony. It also holds one shared ShoppingItemSync, whose listener registration and reset
 * go through the static methods here. Every helper that reads the context needs onCreate to have
 * run first.
 */
package in.co.lanvelio.exceptional;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.co.lanvelio.gcm.GcmHandler;

import java.util.List;

public class MyApp extends Application {
	public final static int MIN_LENGTH_FOR_PHONE_NUMBER = 10;
	private static Context context;
	public static final String NAME = "LanveLio";
	/**
	 * One instance for the whole process; register, reset and unregister all act on it.
	 */
	static ShoppingItemSync shopListSync = new ShoppingItemSync();
	public static int INTENT_FILTER_APP_HIGH_PRIORITY = 999;
	public static List<String[]> items = null;

	public static void registerShopListSync(Runnable runnable) {
		shopListSync.addListner(runnable);
	}

	public static void saveGcmId(Activity activity, boolean force) {
		GcmHandler gcmhandler = new GcmHandler();
		gcmhandler.register(activity, force);
	}

	public static void resetShopListSync() {
		shopListSync.reset();
	}

	public static void unregisterShopListSync() {
		shopListSync.removeListner();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context, unlike an activity, stays valid for the process lifetime; until
		// this line runs, getAppContext returns null.
		MyApp.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApp.context;
	}

	public static String getResourceString(int id) {
		return MyApp.getAppContext().getResources().getString(id);
	}

	public static String getResourceString(int id, Object... formatArgs) {
		return MyApp.getAppContext().getResources().getString(id, formatArgs);
	}

	public static String[] getResourceStringArray(int id) {
		return MyApp.getAppContext().getResources().getStringArray(id);
	}

	public static int getResourceColor(final int id) {
		return MyApp.getAppContext().getResources().getColor(id);
	}

	public static LayoutInflater getLayoutInflater() {
		return (LayoutInflater) MyApp.getAppContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public static View inflate(int layoutId, ViewGroup parent,
			boolean attachToRoot) {
		return getLayoutInflater().inflate(layoutId, parent, attachToRoot);
	}

	public static SettingsPreference getSettings() {
		return SettingsPreference.getInstance();
	}

	public static View inflate(int layoutId, ViewGroup parent) {
		// The two-argument LayoutInflater.inflate attaches the new view to parent whenever parent
		// is not null.
		return getLayoutInflater().inflate(layoutId, parent);
	}

	public static View inflate(int layoutId, Activity activity) {
		// Inflated with a null parent, so the view is not attached and the root's XML layout
		// parameters are not applied.
		return activity.getLayoutInflater().inflate(layoutId, null);
	}

	public static String getUserIdOrNull() {
		SettingsPreference sp = MyApp.getSettings();
		// A stored user id equal to the text null is reported as no user.
		return "null".equals(sp.getUserId()) ? null : sp.getUserId();
	}

	public static Bitmap getBitmap(int drawbleId) {
		return BitmapFactory.decodeResource(getAppContext().getResources(),
				drawbleId);
	}

	public static boolean hasSim() {
		TelephonyManager telephonyManager = (TelephonyManager) MyApp
				.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// A telephony radio of any type, with a SIM card in it.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
				&& telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
	}

}
