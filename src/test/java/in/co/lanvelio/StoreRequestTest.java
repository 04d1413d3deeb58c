/*
 * Robolectric tests that drive the store-suggestion and store-enrollment screens against the test
 * server's backend. Each test signs up a user, starts a screen, fills its fields and presses the
 * request button. It then waits for the toast, dialog or field messages that follow and reads back
 * what the backend recorded. The rules tests note the backend's record count before any click and
 * check that it has not changed at the end. Location comes from Robolectric's shadow of the
 * platform LocationManager.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import in.co.lanvelio.activities.EnrollMyStoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreRequestTest extends AppTestCase {

	/** A store suggestion reaches the server, the toast says so and the store fields clear. */
	@Test
	public void suggestANewStore() {
		// The phone is kept because it is typed as the user's phone and must come back unchanged
		// in user_phone_number.
		String phone = newPhone();
		signUp("Ravi", phone);
		AddNewStoreActivity screen = start(AddNewStoreActivity.class);
		type(screen, R.id.activity_add_new_store, "Fresh Mart");
		type(screen, R.id.activity_add_new_stor_address1, "Indiranagar, Bengaluru");
		type(screen, R.id.activity_add_new_stor_address2, "12 CMH Road");
		type(screen, R.id.phone_number, "0804455667");
		type(screen, R.id.phone_number1, phone);

		screen.findViewById(R.id.button_request).performClick();
		// The toast text, leading space included, shows that the request has finished, so the
		// backend checks below only run after it appears.
		waitFor("the toast", () -> " Request Sent".equals(ShadowToast.getTextOfLatestToast()));

		// Reading the last entry picks the suggestion this click sent, whatever the list already
		// held.
		JSONObject sent = server.backend().storeSuggestions().get(server.backend().storeSuggestions().size() - 1);
		assertEquals("Fresh Mart", sent.optString("store_name"));
		assertEquals("Indiranagar, Bengaluru", sent.optString("location"));
		assertEquals("12 CMH Road", sent.optString("address"));
		assertEquals("0804455667", sent.optString("store_phone_number"));
		assertEquals(phone, sent.optString("user_phone_number"));
		// A successful send clears the store name and store phone, but the user's own phone stays
		// filled in.
		assertEquals("", text(screen, R.id.activity_add_new_store));
		assertEquals("", text(screen, R.id.phone_number));
		assertEquals(phone, text(screen, R.id.phone_number1));
	}

	/**
	 * AddNewStoreValidator marks an empty store name and a short phone number and sends nothing; the
	 * server's 400 keys store_phone_number and user_phone_number show under the two phone fields.
	 */
	@Test
	public void suggestStoreRules() {
		signUp("Ravi", newPhone());
		AddNewStoreActivity screen = start(AddNewStoreActivity.class);
		// The count is taken before any click so the final assert shows that neither press added a
		// suggestion.
		int sent = server.backend().storeSuggestions().size();
		type(screen, R.id.activity_add_new_stor_address1, "Indiranagar");
		// Five digits is too short for the user phone rule, so the validator marks the field and
		// nothing goes to the server.
		type(screen, R.id.phone_number1, "98450");

		screen.findViewById(R.id.button_request).performClick();
		assertEquals(screen.getString(R.string.v_store_name_not_empty), text(screen, R.id.activity_add_new_store_vmsg));
		assertEquals(screen.getString(R.string.v_login_phone_min_length), text(screen, R.id.user_phone_number_vmsg));

		type(screen, R.id.activity_add_new_store, "Fresh Mart");
		// These hyphenated values get past the client check, so the server's 400 reply supplies
		// the messages shown under both phone fields.
		type(screen, R.id.phone_number, "080-445-566");
		type(screen, R.id.phone_number1, "98-450-12-34");
		screen.findViewById(R.id.button_request).performClick();
		// Both message fields are filled from the server reply, so the wait lasts until neither is
		// empty.
		waitFor("the server's messages", () -> !text(screen, R.id.user_phone_number_vmsg).isEmpty()
				&& !text(screen, R.id.phone_number_vmsg).isEmpty());
		assertTrue(text(screen, R.id.phone_number_vmsg).contains("10 digits"));
		assertTrue(text(screen, R.id.user_phone_number_vmsg).contains("10 digits"));
		assertEquals(sent, server.backend().storeSuggestions().size());
	}

	/**
	 * The store owner takes the location, picks categories in the popup and enrolls the
	 * store; the server keeps the request with its coordinates and the screen closes.
	 */
	@Test
	public void enrollMyStoreWithItsLocation() {
		String phone = newPhone();
		signUp("Ravi", phone);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.9716);
		here.setLongitude(77.5946);
		// The shadow's last known GPS fix is what the location button reads, so latlongtv should
		// show 12.9716.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		EnrollMyStoreActivity screen = start(EnrollMyStoreActivity.class);

		screen.findViewById(R.id.latlongbutton).performClick();
		assertTrue(text(screen, R.id.latlongtv).contains("12.9716"));
		screen.findViewById(R.id.SelectBox).performClick();
		// The category list opens in a PopupWindow, which the application shadow returns as the
		// latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = popup.getContentView().findViewById(R.id.dropDownList);
		// Ticking rows 3 and 5 must give the label "GROCERY, PHARMACY", the ticked names joined by
		// ", ".
		tick(categories, 3);
		tick(categories, 5);
		assertEquals("GROCERY, PHARMACY", text(screen, R.id.SelectBox));

		type(screen, R.id.activity_add_new_store, "Fresh Mart");
		type(screen, R.id.activity_add_new_stor_address1, "Indiranagar");
		type(screen, R.id.activity_add_new_stor_address2, "12 CMH Road");
		type(screen, R.id.phone_number, "0804455667");
		type(screen, R.id.phone_number1, phone);
		screen.findViewById(R.id.button_request).performClick();
		waitFor("the sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button posts its work to the main looper, and idling runs it so the screen
		// is finishing by the next assert.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		JSONObject sent = server.backend().storeEnrollments().get(server.backend().storeEnrollments().size() - 1);
		assertEquals("Fresh Mart", sent.optString("store_name"));
		assertEquals("12 CMH Road", sent.optString("address"));
		assertEquals(phone, sent.optString("user_phone_number"));
		// The coordinates come back as doubles, so they are compared within 1e-9.
		assertEquals(12.9716, sent.optDouble("lat"), 1e-9);
		assertEquals(77.5946, sent.optDouble("long"), 1e-9);
		assertEquals("GROCERY, PHARMACY", sent.optString("store_categories"));
	}

	/**
	 * EnrollMyStorevalidator: with location off "Get location" offers the location
	 * settings; an empty store name and a short phone number are marked and nothing is sent; the
	 * server's 400 key store_phone_number shows under the store phone.
	 */
	@Test
	public void enrollStoreRules() {
		signUp("Ravi", newPhone());
		// With both network and GPS providers off, the location button shows the location-off
		// dialog instead of reading a fix.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		EnrollMyStoreActivity screen = start(EnrollMyStoreActivity.class);
		int sent = server.backend().storeEnrollments().size();

		screen.findViewById(R.id.latlongbutton).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.location_off), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings intent is only started after the posted click runs, so the looper must idle
		// before getNextStartedActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		type(screen, R.id.activity_add_new_stor_address1, "Indiranagar");
		type(screen, R.id.activity_add_new_stor_address2, "12 CMH Road");
		type(screen, R.id.phone_number, "0804455667");
		type(screen, R.id.phone_number1, "98450");
		screen.findViewById(R.id.button_request).performClick();
		assertEquals(screen.getString(R.string.v_store_name_not_empty), text(screen, R.id.activity_add_new_store_vmsg));
		assertEquals(screen.getString(R.string.v_login_phone_min_length), text(screen, R.id.user_phone_number_vmsg));

		type(screen, R.id.activity_add_new_store, "Fresh Mart");
		type(screen, R.id.phone_number, "080-445-566");
		// The user phone is now a valid ten digits, so only the store phone key comes back in the
		// 400 reply.
		type(screen, R.id.phone_number1, "9845012345");
		screen.findViewById(R.id.button_request).performClick();
		waitFor("the server's message", () -> !text(screen, R.id.phone_number_vmsg).isEmpty());
		assertTrue(text(screen, R.id.phone_number_vmsg).contains("10 digits"));
		assertEquals(sent, server.backend().storeEnrollments().size());
		// A rejected enrollment leaves the screen open, unlike the successful case that finishes
		// it.
		assertTrue(!screen.isFinishing());
	}

	/**
	 * This is the application's LocationManager, which shadowOf wraps so tests can set its
	 * providers and fixes.
	 */
	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Taps the check box of one row of the category popup. */
	private static void tick(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The row is built through the adapter with no recycled view, so the click reaches the
		// listener the adapter gives the checkbox without the ListView laying out rows.
		adapter.getView(position, null, list).findViewById(R.id.checkbox).performClick();
	}
}
