package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyDbCache;
import in.co.lanvelio.exceptional.MyDbCacheItem;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_db.StoreLocalDB;
import in.co.lanvelio.local_db.StoreLocationLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/**
 * Runs each job against the stand-in server on the port that server_api_url names. The server and
 * the app's static state live as long as the test JVM, so each test starts from no session token
 * and no sync loop, and uses phone numbers of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final AtomicInteger PHONES = new AtomicInteger();
	protected static final String FORM = "application/x-www-form-urlencoded";
	protected static final String JSON = "application/json";

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		Auth.setToken(null);
		// A list screen an earlier test left resumed would keep the sync loop running.
		MyApp.unregisterShopListSync();
	}

	/** A ten-digit phone number no other test uses. */
	protected static String newPhone() {
		return String.format("98%08d", (System.nanoTime() / 1000 % 1000000) * 100 + PHONES.incrementAndGet() % 100);
	}

	/**
	 * Runs the main looper while the app's background threads and the server work, until done
	 * holds.
	 */
	protected static void waitFor(String what, BooleanSupplier done) {
		waitFor(what, 20, done);
	}

	protected static void waitFor(String what, int seconds, BooleanSupplier done) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the AsyncTasks queued so far: they share one serial executor, so a task queued now
	 * runs after them.
	 */
	protected static void finishQueuedTasks() {
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				done.set(true);
				return null;
			}
		}.execute();
		waitFor("the queued tasks", done::get);
	}

	/** Takes the device off the network, or puts it back on wifi. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The row the list shows at this position, built by its adapter. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a list entry. */
	protected static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger tap on a view that listens to touches: the rest of the gesture reaches it only if it
	 * took the down event.
	 */
	protected static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		if (v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)))
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts an item on the list, as PlanListActivity.addItem stores it. */
	protected static void addItem(String name, String categories) {
		ShopItem item = new ShopItem(name);
		item.setCategoryId(categories);
		ShopItemLocalDB db = new ShopItemLocalDB();
		db.insertKeepingHistory(new ShopItemLocalModel(item));
		db.close();
	}

	/** A fresh GPS fix at this point, as the platform location manager would report it. */
	protected static void fix(double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	/** These columns (or SQL expressions) of the shop_item rows, in the order they were added. */
	protected static String rows(String columns) {
		ShopItemLocalDB db = new ShopItemLocalDB();
		Cursor c = db.getReadableDatabase().rawQuery("SELECT " + columns + " FROM shop_item ORDER BY primary_key_id", null);
		ArrayList<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			String[] values = new String[c.getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = c.getString(i);
			rows.add(String.join("/", values));
		}
		c.close();
		db.close();
		return rows.toString();
	}

	/** The names the list's rows show. */
	protected static String shownItems(Activity screen, int listId) {
		ListView list = screen.findViewById(listId);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
		return names.toString();
	}

	/** Starts an activity the way Android would for this intent. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** The next activity that from starts of the given class, or null when there is none yet. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		return null;
	}

	/**
	 * Waits for from to start an activity of the given class and starts it the way Android would.
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> (found[0] = started(from, type)) != null);
		return start(type, found[0]);
	}

	/** Pulls categories, stores and store locations from the server, as the splash screen does. */
	protected static void pullReferenceData() {
		ItemCategoryLocalDB.populateWithDefaultCategoriesIfNeeded();
		final boolean[] done = new boolean[1];
		new MyDbCache(new MyDbCacheItem(new ItemCategoryLocalDB()), new MyDbCacheItem(new StoreLocalDB()),
				new MyDbCacheItem(new StoreLocationLocalDB())).init(() -> done[0] = true);
		waitFor("the reference data", () -> done[0]);
	}

	/**
	 * Signs up a user on the server with the code it sends by SMS, and stores the credentials on
	 * the device the way the create-account screen does. Returns the server's user id.
	 */
	protected long signUp(String name, String phone) {
		JSONObject session = post("create_account", "name=" + enc(name) + "&phone=" + phone + "&email=");
		String code = smsCode(phone);
		JSONObject account = post("verify_phone_number",
				"session_id=" + session.optString("session_id") + "&code=" + code + "&user_id=&device_password=");
		new Auth().setCredentials(account.optString("user_id"), account.optString("device_password"));
		new Auth().setProfileData(phone, name, "null");
		MyApp.getSettings().setSkipRegitration();
		return account.optLong("user_id");
	}

	/** The six-digit code of the latest SMS the server sent to this phone. */
	protected String smsCode(String phone) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b\\d{6}\\b")
				.matcher(server.backend().lastSmsTo(phone));
		if (!m.find())
			fail("No code in the SMS to " + phone);
		return m.group();
	}

	/** Delivers an SMS from the test sender 911, as the phone's radio would broadcast it. */
	protected static void receiveSms(String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsPdu("911", text) });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GSM SMS-DELIVER PDU from a numeric sender, with the text in the 7-bit default alphabet. */
	private static byte[] smsPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(sender.length());
		pdu.write(0x81);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0);
		pdu.write(0);
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 });
		pdu.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(acc);
		return pdu.toByteArray();
	}

	/** A form post straight to the server, as another device would make it before logging in. */
	protected JSONObject post(String route, String form) {
		return postAs(null, route, form, FORM);
	}

	/** A post in this session (none when null), as that user's own device would make it. */
	protected JSONObject postAs(String token, String route, String body, String contentType) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + route).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
			if (token != null)
				c.setRequestProperty("X-Token", token);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(route, 200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
