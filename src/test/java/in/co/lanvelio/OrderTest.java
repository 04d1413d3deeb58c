/*
 * Tests ordering from a store with location id 2. It picks list items in the home-delivery tab and
 * fills the delivery address form. It sends the order and checks how refusals show. orderScreen
 * puts the items in the static MyApp.items and opens SendOrderActivity the way the confirm step
 * does. fill types the four fields and clicks the form's last child to submit. The tests then read
 * the server's backend for the saved address and order, or for their absence. refusal posts a form
 * straight to set_delivery_address to get the server's own 400 body. The validator is then fed
 * that body directly.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.activities.InHomeShopActivity;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.validator.app_specific.DeliveryAddressValidator;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestCase {

	/** The order screen for store location 2 with these items, as ConfirmOrderItemsFragment opens it. */
	private static SendOrderActivity orderScreen(String[]... items) {
		// Each item is an array of name, category id and a third value that may be null; the list
		// is static, so each call replaces what an earlier test left.
		MyApp.items = new ArrayList<>(Arrays.asList(items));
		return start(SendOrderActivity.class, new Intent().putExtra("original_id", 2L));
	}

	private static void fill(SendOrderActivity screen, String name, String address1, String address2, String phone) {
		((TextView) screen.findViewById(R.id.name)).setText(name);
		((TextView) screen.findViewById(R.id.address1)).setText(address1);
		((TextView) screen.findViewById(R.id.address2)).setText(address2);
		((TextView) screen.findViewById(R.id.phone)).setText(phone);
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.getAddress);
		// Clicks the form's last child, which submits the address.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	/**
	 * In a delivery store's home-delivery tab the items of its categories can be picked
	 * one by one or all at once, and submit hands them to the order screen.
	 */
	@Test
	public void pickItemsForHomeDelivery() {
		pullReferenceData();
		addItem("Tomato", "1");
		addItem("Rice", "2");
		addItem("Cough syrup", "3");
		// Opens the store page for location 2, whose dialog holds the home-delivery tab.
		InHomeShopActivity page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 2L));
		ShadowDialog.getLatestDialog().findViewById(R.id.homeDeliveryTab).performClick();
		ListView list = (ListView) page.findViewById(R.id.shopping_list_order);
		View submit = page.findViewById(R.id.submit);
		// Only two of the three added items show for this store's categories.
		assertEquals(2, list.getCount());
		assertFalse(submit.isEnabled());

		// getView(0, null, list) builds a new row each time, so the tick state must live outside
		// the row view; ticking and unticking the same row turns submit on and off.
		list.getAdapter().getView(0, null, list).findViewById(R.id.select).performClick();
		assertTrue(submit.isEnabled());
		list.getAdapter().getView(0, null, list).findViewById(R.id.select).performClick();
		assertFalse(submit.isEnabled());
		page.findViewById(R.id.select_all).performClick();
		assertTrue(submit.isEnabled());
		submit.performClick();

		Intent order = started(page, SendOrderActivity.class);
		assertEquals(2, order.getLongExtra("original_id", 0));
		assertEquals(2, MyApp.items.size());
		// Rice with category "2" is among the items handed on.
		assertTrue(MyApp.items.stream().anyMatch(i -> i[0].equals("Rice") && i[1].equals("2")));
	}

	/**
	 * A new delivery address is saved on the server and shown; with the terms ticked the
	 * order goes to the store and the screen returns to the list.
	 */
	@Test
	public void saveAddressAndSendTheOrder() {
		String phone = newPhone();
		signUp("Meera", phone);
		SendOrderActivity screen = orderScreen(new String[] { "Rice", "2", "5 kg" }, new String[] { "Tomato", "1", null });
		View form = screen.findViewById(R.id.getAddress);
		// The form appears only after the screen has checked the network and the saved address.
		waitFor("the address form", form::isShown);

		fill(screen, "Meera", "7 Park Lane", "Near the temple", phone);
		// Once the server saves the address, the form gives way to the saved-address view.
		waitFor("the saved address", () -> screen.findViewById(R.id.setAddress).isShown());
		assertEquals("7 Park Lane", text(screen, R.id.address1Tv));
		// The address is stored per group on the server, under the signer's group id.
		assertEquals("Meera", server.backend().deliveryAddress(server.backend().userByPhone(phone).groupId).optString("full_name"));
		View send = screen.findViewById(R.id.sendorderbutton);
		// Sending stays disabled until the terms box is ticked; the checkbox listener runs on the
		// looper, hence the idle.
		assertFalse(send.isEnabled());
		((CheckBox) screen.findViewById(R.id.termsandcondncbid)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(send.isEnabled());

		((TextView) screen.findViewById(R.id.delivery_instructions)).setText("Ring twice");
		send.performClick();
		waitFor("the sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.send_order_activity_order_sent_successful), shadowOf(sent).getMessage().toString());
		// The newest order on the server: store location 2, the instructions and both items.
		JSONObject placed = server.backend().orders().get(server.backend().orders().size() - 1);
		assertEquals(2, placed.optLong("store_location_id"));
		assertEquals("Ring twice", placed.optString("delivery_instructions"));
		assertEquals(2, placed.optJSONArray("shop_items").length());
		// Closing the success dialog brings the list screen back to the front rather than starting
		// a new one.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
				started(screen, PlanListActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	/** Rule: the address form needs a name, a first address line and ten digits, or nothing is sent. */
	@Test
	public void addressFormNeedsNameAddressAndTenDigits() {
		String phone = newPhone();
		signUp("Meera", phone);
		SendOrderActivity screen = orderScreen(new String[] { "Rice", "2", "5 kg" });
		waitFor("the address form", () -> screen.findViewById(R.id.getAddress).isShown());

		// A name of one space, an empty first line and a five-digit number: each fails its own
		// check.
		fill(screen, " ", "", "", "98450");

		assertEquals(screen.getString(R.string.send_order_name_not_empty), text(screen, R.id.name_vmsg));
		assertEquals(screen.getString(R.string.send_order_door_no_address_not_empty), text(screen, R.id.address1_vmsg));
		assertEquals(screen.getString(R.string.v_login_mobile_min_length), text(screen, R.id.phone_vmsg));
		// The second address line is optional, so it gets no message.
		assertEquals("", text(screen, R.id.address2_vmsg));
		assertTrue(screen.findViewById(R.id.getAddress).isShown());
		// Local refusals send nothing, so the group has no address on the server.
		assertNull(server.backend().deliveryAddress(server.backend().userByPhone(phone).groupId));
	}

	/**
	 * Rule: what the server refuses comes back under the field it names (full_name, address1,
	 * mobile), and the form is shown again.
	 */
	@Test
	public void serverRefusalsShowUnderTheirFields() throws Exception {
		String phone = newPhone();
		signUp("Meera", phone);
		SendOrderActivity screen = orderScreen(new String[] { "Rice", "2", "5 kg" });
		waitFor("the address form", () -> screen.findViewById(R.id.getAddress).isShown());

		// Nine digits with a space. The test waits for a message under the phone field and expects
		// no address saved on the server.
		fill(screen, "Meera", "7 Park Lane", "", "98451 2345");
		waitFor("the server's answer", () -> !text(screen, R.id.phone_vmsg).isEmpty());
		assertTrue(screen.findViewById(R.id.getAddress).isShown());
		assertNull(server.backend().deliveryAddress(server.backend().userByPhone(phone).groupId));

		// The app's own checks keep a blank name or address from the server; its answer to them:
		JSONObject refused = refusal("name=+&address1=&address2=&phone_number=123");
		// showValidationMessages maps the server's error keys full_name, address1 and mobile to
		// the name, first-address and phone messages.
		new DeliveryAddressValidator(screen).showValidationMessages(refused, screen);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject error = refused.getJSONObject("error");
		assertEquals(error.getString("full_name"), text(screen, R.id.name_vmsg));
		assertEquals(error.getString("address1"), text(screen, R.id.address1_vmsg));
		assertEquals(error.getString("mobile"), text(screen, R.id.phone_vmsg));
	}

	/** Offline, the order screen asks to go online instead of showing the form. */
	@Test
	public void orderScreenOfflineAsksToGoOnline() {
		signUp("Meera", newPhone());
		online(false);
		SendOrderActivity screen = orderScreen(new String[] { "Rice", "2", "5 kg" });
		waitFor("the status", () -> screen.findViewById(R.id.statustv).isShown());
		assertEquals(screen.getString(R.string.go_online), text(screen, R.id.statustv));
		assertFalse(screen.findViewById(R.id.getAddress).isShown());
		assertFalse(screen.findViewById(R.id.sendorderbutton).isEnabled());
	}

	/** The server's 400 answer to set_delivery_address for this form, from this user's session. */
	private JSONObject refusal(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "set_delivery_address").openConnection();
		c.setDoOutput(true);
		// Sends the signed-up user's session token, so the server checks the form rather than
		// refusing the session.
		c.setRequestProperty("X-Token", Auth.getToken());
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(400, c.getResponseCode());
		// HttpURLConnection gives the body of a 4xx answer through getErrorStream; getInputStream
		// would throw.
		try (InputStream in = c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
