package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import in.co.lanvelio.activities.LandingActivity;
import in.co.lanvelio.exceptional.Auth;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.network_connector.NetworkConnector;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.Backend;

public class SyncTest extends AppTestCase {
	private ActivityController<PlanListActivity> plan;

	@After
	public void stopLoop() {
		if (plan != null)
			plan.pause().stop().destroy();
		MyApp.unregisterShopListSync();
	}

	/** Adds a member to the user's group on the server and returns a session token of theirs. */
	private String member(long userId, String name) {
		String phone = newPhone();
		postAs(server.backend().newToken(userId), "create_group_member",
				"name=" + enc(name) + "&phone=" + phone + "&email=", FORM);
		return server.backend().newToken(server.backend().userByPhone(phone).id);
	}

	/** Saves one item as another device of the group does, and returns its server id. */
	private long save(String token, long id, String name, String category, String quantity, boolean archived) {
		try {
			JSONObject item = new JSONObject().put("id", id).put("name", name).put("item_category", category)
					.put("quantity", quantity).put("archived", archived).put("deleted", archived);
			JSONObject reply = postAs(token, "save_shopping_items",
					new JSONObject().put("items", new JSONArray().put(item)).put("modified", 0).toString(), JSON);
			JSONArray data = reply.getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				if (data.getJSONObject(i).getString("name").equals(name))
					return data.getJSONObject(i).getLong("id");
			throw new AssertionError(name + " not in " + reply);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static void insert(long id, String name, String category, String quantity, long modified) {
		ShopItem item = new ShopItem(name);
		item.setId(id);
		item.setCategoryId(category);
		item.setQuantityAndUnit(quantity);
		item.setModified(modified);
		ShopItemLocalDB db = new ShopItemLocalDB();
		db.insert(new ShopItemLocalModel(item));
		db.close();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private Backend.Item serverItem(long groupId, String name) {
		for (Backend.Item it : server.backend().groupItems(groupId))
			if (it.name.equals(name))
				return it;
		return null;
	}

	/**
	 * While the list is in front, a new local item reaches the server and takes its id, and
	 * an item another member adds shows up on the next timer run, 20 s later.
	 */
	@Test
	public void listSyncsBothWaysOnTheTimer() {
		long asha = signUp("Asha", newPhone());
		long group = server.backend().user(asha).groupId;
		String ravi = member(asha, "Ravi");
		insert(0, "Rice", "2", "5 kg", MyUtil.getUnixTime());
		LandingActivity landing = start(LandingActivity.class);
		plan = Robolectric.buildActivity(PlanListActivity.class, started(landing, PlanListActivity.class)).setup();

		waitFor("Rice on the server", () -> serverItem(group, "Rice") != null);
		Backend.Item rice = serverItem(group, "Rice");
		assertEquals("2/5 kg", rice.category + "/" + rice.quantity);
		waitFor("Rice to take its id", () -> rows("id").equals("[" + rice.id + "]"));

		save(ravi, 0, "Bread", "2", null, false);
		waitFor("Bread in the list", 40, () -> shownItems(plan.get(), R.id.shopping_list).equals("[Bread, Rice]"));
	}

	/** Registers the sync as the list screen does and waits until one run has applied server items. */
	private static void syncOnce() {
		AtomicInteger runs = new AtomicInteger();
		MyApp.registerShopListSync(runs::incrementAndGet);
		waitFor("a sync run", () -> runs.get() > 0);
		MyApp.unregisterShopListSync();
	}

	/**
	 * Sync rules: a run that does not succeed (offline) changes nothing. A run that does updates a
	 * row by id unless the local copy is newer, gives a local id=0 row with the same name and
	 * category the server id, inserts the rest, deletes archived items, and only then advances both
	 * timestamps.
	 */
	@Test
	public void syncMergesServerItemsAndAdvancesOnlyOnSuccess() {
		long asha = signUp("Asha", newPhone());
		String ravi = member(asha, "Ravi");
		long rice = save(ravi, 0, "Rice", "2", "1 kg", false);
		long sugar = save(ravi, 0, "Sugar", "2", "1 kg", false);
		long tomato = save(ravi, 0, "Tomato", "1", "1 kg", false);
		long bread = save(ravi, 0, "Bread", "2", "1", false);
		long soap = save(ravi, 0, "Soap", "4", "1", false);
		save(ravi, soap, "Soap", "4", "1", true);
		long now = MyUtil.getUnixTime();
		insert(rice, "Rice", "2", "2 kg", now - 60);
		insert(sugar, "Sugar", "2", "3 kg", now + 3600);
		insert(0, "Tomato", "1", "2 kg", now - 60);
		insert(soap, "Soap", "4", "1", now - 60);
		SettingsPreference settings = MyApp.getSettings();
		long sentUpTo = MyUtil.getUnixTime();
		settings.setShopItemListLastModifiedByApp(sentUpTo);
		waitFor("the next second", () -> MyUtil.getUnixTime() > sentUpTo);
		String before = rows("id, name, quantity");

		online(false);
		// With a session open, the run finds itself offline right after it logs the URL.
		Auth.setToken(server.backend().newToken(asha));
		MyApp.registerShopListSync(() -> {});
		waitFor("an offline run", () -> ShadowLog.getLogsForTag(NetworkConnector.LOG_TAG).stream()
				.anyMatch(l -> l.msg.endsWith("/save_shopping_items")));
		sleep(300);
		MyApp.unregisterShopListSync();
		assertEquals(before, rows("id, name, quantity"));
		assertEquals(sentUpTo, settings.getShopItemListLastModifiedByApp());
		assertEquals(0, settings.getShopItemListLastModifiedAtServer());

		online(true);
		syncOnce();
		assertEquals("[" + rice + "/Rice/1 kg, " + sugar + "/Sugar/3 kg, " + tomato + "/Tomato/1 kg, " + bread + "/Bread/1]",
				rows("id, name, quantity"));
		assertTrue(settings.getShopItemListLastModifiedByApp() > sentUpTo);
		assertTrue(settings.getShopItemListLastModifiedAtServer() >= now - 1);
	}

	/**
	 * A member who joins with a list of their own brings it along: their item named like one
	 * already synced here is added beside it.
	 */
	@Test
	public void syncAddsAJoiningMembersItemNamedLikeOneHere() {
		String asha = server.backend().newToken(signUp("Asha", newPhone()));
		long mine = save(asha, 0, "Bread", "2", "1", false);
		insert(mine, "Bread", "2", "1", MyUtil.getUnixTime() - 60);
		String kiran = server.backend().newToken(post("create_account_without_phone_number", "").optLong("user_id"));
		String ravi = newPhone();
		postAs(kiran, "create_group_member", "name=Ravi&phone=" + ravi + "&email=", FORM);
		long theirs = save(kiran, 0, "Bread", "2", "2", false);
		postAs(asha, "create_group_member", "name=Ravi&phone=" + ravi + "&email=", FORM);
		syncOnce();
		assertEquals("[" + mine + "/Bread/1, " + theirs + "/Bread/2]", rows("id, name, quantity"));
	}

	/**
	 * After a reset while the list stays open, the next run asks for everything and saves both
	 * timestamps again.
	 */
	@Test
	public void resetWhileTheLoopRunsSavesTheNextRun() {
		long asha = signUp("Asha", newPhone());
		save(member(asha, "Ravi"), 0, "Bread", "2", "1", false);
		AtomicInteger runs = new AtomicInteger();
		MyApp.registerShopListSync(runs::incrementAndGet);
		waitFor("a sync run", () -> runs.get() > 0);
		MyApp.resetShopListSync();
		SettingsPreference settings = MyApp.getSettings();
		assertEquals(0, settings.getShopItemListLastModifiedAtServer());
		waitFor("a run to save the timestamps", 40, () -> settings.getShopItemListLastModifiedAtServer() > 0
				&& settings.getShopItemListLastModifiedByApp() > 0);
	}

	/**
	 * Storing a set of items updates the rows with the same name and category under their own
	 * keys, adds the rest and drops the rows not in the set.
	 */
	@Test
	public void storingAllItemsKeepsTheMatchingRows() {
		insert(0, "Soap", "4", "1", 0);
		insert(0, "Rice", "2", "1 kg", 0);
		ShopItem rice = new ShopItem("Rice");
		rice.setCategoryId("2");
		rice.setQuantityAndUnit("5 kg");
		ShopItem salt = new ShopItem("Salt");
		salt.setCategoryId("2");
		salt.setQuantityAndUnit("1 kg");
		ShopItemLocalDB db = new ShopItemLocalDB();
		db.insertAllShoppingItems(new ShopItemLocalModel[] { new ShopItemLocalModel(rice), new ShopItemLocalModel(salt) });
		db.close();
		assertEquals("[2/Rice/5 kg, 3/Salt/1 kg]", rows("primary_key_id, name, quantity"));
	}
}
