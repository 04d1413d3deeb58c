/*
 * Exercises the shopping-side screens under Robolectric: the shop home that picks a store, the
 * text search of stores, shopping by category, the store page and the recording and upload of
 * store visits. Tests load the stub server's reference data, set a location fix and the online
 * state through inherited helpers, and then follow the intents each screen starts by reading their
 * extras. Visit uploads share a static in-flight flag on ShopLocationIdentifier, which is cleared
 * by reflection before any test that waits for an upload. The backend's stored visits and the
 * local visit table are read afterwards to confirm what was sent and that nothing remains pending.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import in.co.lanvelio.activities.InHomeShopActivity;
import in.co.lanvelio.activities.NewShopActivity;
import in.co.lanvelio.adapters.StoreFinderViewStoresAdapter;
import in.co.lanvelio.components.ShopLocationIdentifier;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_db.StoreRecentLocalDB;
import in.co.lanvelio.local_db.VisitedStoreLocationLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.SearchedStoreLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.StoreLocation;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestCase {

	/**
	 * The shop home, opened from the drawer, offers the recently opened, nearby and typed
	 * stores and the categories.
	 */
	@Test
	public void shopHomePicksAStore() throws Exception {
		pullReferenceData();
		addItem("Tomato", "1");
		// Opening store 4's page records it among the recent stores, so it becomes row 0 of the
		// recent list below.
		start(InHomeShopActivity.class, new Intent().putExtra("original_id", 4L));
		fix(12.9752, 77.6046, 10);
		// The list is built directly because the drawer's shop action lives on it; pausing it
		// afterwards ends the sync loop its resume started.
		ActivityController<PlanListActivity> plan = Robolectric.buildActivity(PlanListActivity.class).setup();
		plan.get().findViewById(R.id.action_shop).performClick();
		NewShopActivity shop = Robolectric.buildActivity(NewShopActivity.class, started(plan.get(), NewShopActivity.class))
				.setup().windowFocusChanged(true).get();
		plan.pause();

		tap((ListView) shop.findViewById(R.id.recent_store_list), 0);
		assertEquals(4, started(shop, InHomeShopActivity.class).getLongExtra("original_id", 0));

		ListView nearby = (ListView) shop.findViewById(R.id.store_finder_list);
		waitFor("the nearby stores", () -> nearby.getCount() > 0);
		// A row of a known store reused for a location whose store is unknown keeps no address
		View reused = row(nearby, 0);
		StoreFinderViewStoresAdapter stores = (StoreFinderViewStoresAdapter) nearby.getAdapter();
		stores.add(new StoreLocation(new JSONObject().put("store_id", 99).put("location", "Lost Lane")));
		stores.getView(stores.getCount() - 1, reused, nearby);
		assertEquals(shop.getString(R.string.unknown_store_name), ((TextView) reused.findViewById(R.id.storeName)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.storeAddress)).getText().toString());
		// Tapping the first nearby store for this fix opens store 1.
		tap(nearby, 0);
		assertEquals(1, started(shop, InHomeShopActivity.class).getLongExtra("original_id", 0));

		MultiAutoCompleteTextView box = (MultiAutoCompleteTextView) shop.findViewById(R.id.action_select_store);
		box.requestFocus();
		box.setText("Jayanaga");
		// With the cursor at the end, appending "r" behaves like a typed character and starts the
		// filter for "Jayanagar".
		box.setSelection(box.length());
		box.getText().append("r");
		waitFor("the suggestions", () -> box.getAdapter().getCount() == 1);
		// As the widget does when the filter is done (Robolectric leaves it to the test)
		box.showDropDown();
		waitFor("the drop-down", box::isPopupShowing);
		box.setListSelection(0);
		box.performCompletion();
		// Completing with the single suggestion opens store 5.
		assertEquals(5, started(shop, InHomeShopActivity.class).getLongExtra("original_id", 0));

		touch(shop.findViewById(R.id.tab_category));
		assertTrue(shop.findViewById(R.id.category_container).isShown());
		ListView categories = (ListView) shop.findViewById(R.id.category_list);
		tap(categories, 0);
		// The category picker sends the tapped category's own id, read from row 0 of the list.
		assertEquals(((ItemCategoryLocalModel) categories.getItemAtPosition(0)).getItem().getId(),
				started(shop, SelectCategoryActivity.class).getLongExtra("category_ids", -1));
	}

	/** Offline, the shop home asks to go online where the nearby stores would be. */
	@Test
	public void shopHomeOfflineAsksToGoOnline() {
		pullReferenceData();
		online(false);
		fix(12.9752, 77.6046, 10);
		NewShopActivity shop = start(NewShopActivity.class);
		TextView status = (TextView) shop.findViewById(R.id.network_status);
		// Offline, the status line asks the user to go online and no nearby stores are listed.
		waitFor("the status", () -> status.getText().toString().equals(shop.getString(R.string.go_online)));
		assertEquals(0, ((ListView) shop.findViewById(R.id.store_finder_list)).getCount());
	}

	/**
	 * With wifi off, the network provider off and no GPS fix within ten seconds, the shop home says
	 * it found no stores and turns back off the wifi it turned on.
	 */
	@Test
	public void shopHomeWithoutAFixFindsNoStores() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wifi is off before the screen opens; the screen must turn it on and, after ten seconds
		// without a fix, turn it off again.
		wifi.setWifiEnabled(false);
		NewShopActivity shop = start(NewShopActivity.class);
		assertTrue(wifi.isWifiEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView status = (TextView) shop.findViewById(R.id.network_status);
		waitFor("the status", () -> status.getText().toString().equals(shop.getString(R.string.store_finder_no_stores)));
		assertFalse(wifi.isWifiEnabled());
	}

	/** The typed text finds the store's locations; an empty text only warns. */
	@Test
	public void searchStoresByText() {
		pullReferenceData();
		NewShopActivity shop = start(NewShopActivity.class);
		TextView box = (TextView) shop.findViewById(R.id.action_select_store);
		// The search button sits beside the box as the second child of the box's parent.
		View search = ((ViewGroup) box.getParent()).getChildAt(1);

		// An empty search only shows a toast and starts no result screen.
		search.performClick();
		assertEquals(shop.getString(R.string.newshopactivity_toast_store_cant_empty), ShadowToast.getTextOfLatestToast());
		assertNull(started(shop, SearchStoresListActivity.class));

		box.setText("provisions");
		search.performClick();
		SearchStoresListActivity found = next(shop, SearchStoresListActivity.class);
		ListView list = (ListView) found.findViewById(R.id.search_stores_listview);
		// "provisions" matches two locations in the reference data; tapping row 1 opens that row's
		// id.
		assertEquals(2, list.getCount());
		tap(list, 1);
		assertEquals(((SearchedStoreLocalModel) list.getItemAtPosition(1)).getId(),
				started(found, InHomeShopActivity.class).getLongExtra("original_id", 0));
	}

	/** A category shows its items; tapping one moves it to the cart. */
	@Test
	public void shopByCategoryTicksItemsOff() {
		pullReferenceData();
		addItem("Tomato", "1");
		addItem("Rice", "2");
		ActivityController<SelectCategoryActivity> c = Robolectric.buildActivity(SelectCategoryActivity.class,
				new Intent().putExtra("category_ids", 1L)).setup();
		ListView toBuy = (ListView) c.get().findViewById(R.id.shopping_list);
		ListView bought = (ListView) c.get().findViewById(R.id.shopped_list);
		assertEquals(1, toBuy.getCount());

		// A freshly built row is clicked, which is enough because the click acts on the item
		// behind the row.
		toBuy.getAdapter().getView(0, null, toBuy).findViewById(R.id.select).performClick();
		c.pause();

		assertEquals(c.get().getString(R.string.item_purchased, "Tomato"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, toBuy.getCount());
		assertEquals(1, bought.getCount());
		ShopItemLocalDB db = new ShopItemLocalDB();
		// The one shopped item is stored as purchased, not only moved between the lists.
		assertTrue(((ShopItem) db.getAllShoppedItems()[0].getItem()).isPurchased());
		db.close();
	}

	/**
	 * A store page shows the store and its cover and joins the recent stores; a delivery
	 * store asks in store or home delivery three times, then opens the remembered tab.
	 */
	@Test
	public void storePageOffersHomeDelivery() {
		pullReferenceData();
		addItem("Tomato", "1");
		InHomeShopActivity page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 2L));
		assertEquals("Sri Ganesh Provisions", text(page, R.id.storeName));
		// Name and address come from the reference data for store 2.
		assertEquals("80 Feet Road, Koramangala, Bengaluru", text(page, R.id.storeAddress));
		ImageView cover = (ImageView) page.findViewById(R.id.cover_photo);
		waitFor("the cover photo", () -> cover.getDrawable() != null);
		StoreLocation[] recent = new StoreRecentLocalDB().getAllStoreLocations();
		assertEquals(2, recent[0].getId());
		// The recent stores table now holds store 2 first, rendered as name then address.
		assertEquals("Sri Ganesh Provisions, 80 Feet Road, Koramangala, Bengaluru", recent[0].toString());

		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// The first visit to a delivery store shows the choice popup; picking home delivery shows
		// that tab, and the in-store tab can still be chosen afterwards.
		popup.findViewById(R.id.homeDeliveryTab).performClick();
		assertTrue(page.findViewById(R.id.fragment_home_delivery).isShown());
		touch(page.findViewById(R.id.tab_in_store));
		assertTrue(page.findViewById(R.id.fragment_in_store).isShown());
		assertFalse(page.findViewById(R.id.fragment_home_delivery).isShown());

		// Two more visits are dismissed, for three asks in all; the next visit shows no popup and
		// opens home delivery, the tab chosen earlier.
		for (int i = 0; i < 2; i++) {
			start(InHomeShopActivity.class, new Intent().putExtra("original_id", 2L));
			ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
		}
		page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 2L));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(page.findViewById(R.id.fragment_home_delivery).isShown());

		page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 3L));
		// Store 3 shows no tab header and the manual-selection title.
		assertFalse(page.findViewById(R.id.tab_header).isShown());
		assertEquals(page.getString(R.string.title_activity_select_store_manually),
				text(page, R.id.page_title));
	}

	/**
	 * In a store the list holds only the store's categories, an item ticked off moves to
	 * the cart, and the visit is recorded and uploaded.
	 */
	@Test
	public void tickOffInStoreAndUploadTheVisit() throws Exception {
		// Clears the flag left by an earlier test so this visit's upload isn't skipped as already
		// in flight.
		noUploadInFlight();
		long user = signUp("Ravi", newPhone());
		pullReferenceData();
		addItem("Tomato", "1");
		// Cough syrup is in category 3, which the single row below shows store 3 does not carry,
		// so only Tomato is listed.
		addItem("Cough syrup", "3");
		fix(12.9719, 77.6412, 15);

		InHomeShopActivity page = start(InHomeShopActivity.class, new Intent().putExtra("original_id", 3L));
		ListView toBuy = (ListView) page.findViewById(R.id.shopping_list);
		assertEquals(1, toBuy.getCount());
		toBuy.getAdapter().getView(0, null, toBuy).findViewById(R.id.select).performClick();
		assertEquals(page.getString(R.string.item_purchased, "Tomato"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) page.findViewById(R.id.shopped_list)).getCount());

		// The upload is asynchronous, so the test waits until the backend holds a visit from this
		// user.
		waitFor("the visit upload", () -> server.backend().visits().stream().anyMatch(v -> v.optLong("user_id") == user));
		JSONObject visit = server.backend().visits().stream().filter(v -> v.optLong("user_id") == user).findFirst().get();
		assertEquals(3, visit.optLong("store_location_id"));
		// The recorded latitude is the fix's own, within 1e-6.
		assertEquals(12.9719, visit.optDouble("location_latitude"), 1e-6);
		// Local visit rows are removed once they have been sent.
		waitFor("the sent rows to go", () -> new VisitedStoreLocationLocalDB().count() == 0);
	}

	/** Clears the process-wide flag of a visit upload that an earlier test left in flight. */
	private static void noUploadInFlight() throws Exception {
		// The flag is static, so it outlives the test that set it and must be reset through
		// reflection.
		Field uploading = ShopLocationIdentifier.class.getDeclaredField("uploadingNow");
		uploading.setAccessible(true);
		uploading.set(null, false);
	}

	/** A visit recorded offline is uploaded with the next visit made online. */
	@Test
	public void visitRecordedOfflineIsUploadedLater() throws Exception {
		noUploadInFlight();
		long user = signUp("Asha", newPhone());
		pullReferenceData();
		fix(12.9719, 77.6412, 15);
		online(false);
		// The offline visit is recorded locally; finishQueuedTasks lets its failed send finish
		// before going online.
		start(InHomeShopActivity.class, new Intent().putExtra("original_id", 3L));
		finishQueuedTasks();
		online(true);
		start(InHomeShopActivity.class, new Intent().putExtra("original_id", 3L));
		// The online visit sends the pending offline visit with it, so the backend ends up with
		// two visits from this user.
		waitFor("the visit upload", () -> server.backend().visits().stream().filter(v -> v.optLong("user_id") == user).count() == 2);
	}
}
