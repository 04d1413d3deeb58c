package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import in.co.lanvelio.activities.InHomeShopActivity;
import in.co.lanvelio.exceptional.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestCase {

	/** The order screen for store location 2 with these items, as ConfirmOrderItemsFragment opens it. */
	private static SendOrderActivity orderScreen(String[]... items) {
		MyApp.items = new ArrayList<>(Arrays.asList(items));
		return start(SendOrderActivity.class, new Intent().putExtra("original_id", 2L));
	}

	private static void fill(SendOrderActivity screen, String name, String address1, String address2, String phone) {
		((TextView) screen.findViewById(R.id.name)).setText(name);
		((TextView) screen.findViewById(R.id.address1)).setText(address1);
		((TextView) screen.findViewById(R.id.address2)).setText(address2);
		((TextView) screen.findViewById(R.id.phone)).setText(phone);
		ViewGroup form = (ViewGroup) screen.findViewById(R.id.getAddress);
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	private static String text(SendOrderActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Job 20: in a delivery store's home-delivery tab the items of its categories can be picked
	 * one by one or all at once, and submit hands them to the order screen.
	 */
	@Test
	public void pickItemsForHomeDelivery() {
		pullReferenceData();
		ShopTest.addItem("Tomato", "1");
		ShopTest.addItem("Rice", "2");
		ShopTest.addItem("Cough syrup", "3");
		InHomeShopActivity page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 2L));
		ShadowDialog.getLatestDialog().findViewById(R.id.homeDeliveryTab).performClick();
		ListView list = (ListView) page.findViewById(R.id.shopping_list_order);
		View submit = page.findViewById(R.id.submit);
		assertEquals(2, list.getCount());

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
		assertTrue(MyApp.items.stream().anyMatch(i -> i[0].equals("Rice") && i[1].equals("2")));
	}

	/**
	 * Job 21: a new delivery address is saved on the server and shown; with the terms ticked the
	 * order goes to the store and the screen returns to the list.
	 */
	@Test
	public void saveAddressAndSendTheOrder() {
		String phone = newPhone();
		signUp("Meera", phone);
		SendOrderActivity screen = orderScreen(new String[] { "Rice", "2", "5 kg" }, new String[] { "Tomato", "1", null });
		View form = screen.findViewById(R.id.getAddress);
		waitFor("the address form", form::isShown);

		fill(screen, "Meera", "7 Park Lane", "Near the temple", phone);
		waitFor("the saved address", () -> screen.findViewById(R.id.setAddress).isShown());
		assertEquals("7 Park Lane", text(screen, R.id.address1Tv));
		assertEquals("Meera", server.backend().deliveryAddress(server.backend().userByPhone(phone).groupId).optString("full_name"));
		View send = screen.findViewById(R.id.sendorderbutton);
		assertFalse(send.isEnabled());
		((CheckBox) screen.findViewById(R.id.termsandcondncbid)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(send.isEnabled());

		((TextView) screen.findViewById(R.id.delivery_instructions)).setText("Ring twice");
		send.performClick();
		waitFor("the sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.send_order_activity_order_sent_successful), shadowOf(sent).getMessage().toString());
		JSONObject placed = server.backend().orders().get(server.backend().orders().size() - 1);
		assertEquals(2, placed.optLong("store_location_id"));
		assertEquals("Ring twice", placed.optString("delivery_instructions"));
		assertEquals(2, placed.optJSONArray("shop_items").length());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
				started(screen, PlanListActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}
}
