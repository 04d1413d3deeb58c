/*
 * Drives the shopping list screen under Robolectric to check its list, tips, drawer, adding,
 * editing, deleting, re-adding from history, daily archiving and suggestions. Each test seeds the
 * local item, history and category tables directly, opens the list through the landing screen as
 * the app does, and then checks both what the screen shows and what the tables hold, using the
 * helpers inherited from AppTestCase. Default categories are ensured before each test. After each
 * test the last opened list is torn down and the list sync is unregistered, so no loop runs on
 * into the next test. Static state such as the archiver's last run time is reset by reflection
 * where a test depends on it.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import in.co.lanvelio.ModelExtended.ItemCategoryLocalModelForShopItemEdit;
import in.co.lanvelio.activities.LandingActivity;
import in.co.lanvelio.activities.ShopItemActivity;
import in.co.lanvelio.activities.ShoppingItemHistoryActivity;
import in.co.lanvelio.exceptional.ArchiveShopItemDaily;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.MyUtil;
import in.co.lanvelio.local_db.ItemCategoryLocalDB;
import in.co.lanvelio.local_db.ShopItemHistoryLocalDB;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ItemCategoryLocalModel;
import in.co.lanvelio.local_model.ShopItemHistoryLocalModel;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;
import in.co.lanvelio.models.ShopItemHistory;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class PlanListTest extends AppTestCase {
	/**
	 * Controller of the last list opened by openPlanList; it stays null in a test that never opens
	 * the list, and teardown uses it to pause, stop and destroy that screen.
	 */
	private ActivityController<PlanListActivity> plan;

	@Before
	public void defaultCategories() {
		// Tests pick categories by id (1, 2, 4) and read the category list, so those rows must
		// exist before any item refers to them.
		ItemCategoryLocalDB.populateWithDefaultCategoriesIfNeeded();
	}

	/** Pauses the list screen, which ends the sync loop its resume started. */
	@After
	public void pausePlanList() {
		// Guards the teardown for a test that never opened the list; a test that already destroyed
		// a screen and opened another leaves plan pointing at the newer one.
		if (plan != null)
			plan.pause().stop().destroy();
		// Runs whether or not a screen was opened, so a sync registration can't leak into the next
		// test.
		MyApp.unregisterShopListSync();
	}

	/** Opens the list the way the app does: the landing screen starts it. */
	private PlanListActivity openPlanList() {
		LandingActivity landing = start(LandingActivity.class);
		// Builds the list from the intent the landing screen actually started, so it gets the same
		// extras as in the app; setup() runs it through create, start and resume.
		plan = Robolectric.buildActivity(PlanListActivity.class, started(landing, PlanListActivity.class)).setup();
		return plan.get();
	}

	/**
	 * Writes an item straight into the local table, bypassing the screen; modified is on the same
	 * scale as MyUtil.getUnixTime(), so midnight - 3600 is one hour before local midnight. Each
	 * call opens and closes its own database handle.
	 */
	private static void insert(String name, String category, boolean purchased, long modified) {
		ShopItem item = new ShopItem(name);
		item.setCategoryId(category);
		item.setPurchased(purchased);
		item.setModified(modified);
		ShopItemLocalDB db = new ShopItemLocalDB();
		db.insert(new ShopItemLocalModel(item));
		db.close();
	}

	/**
	 * Adds a history row only, so the name is suggested and offered for re-adding but is not on
	 * the list.
	 */
	private static void addHistory(String name, String categories) {
		ShopItemHistory item = new ShopItemHistory();
		item.setName(name);
		item.setCategoryIds(categories);
		ShopItemHistoryLocalDB db = new ShopItemHistoryLocalDB();
		db.add(new ShopItemHistoryLocalModel(item));
		db.close();
	}

	/**
	 * Renders each history row as name/categoryIds in the order getAll returns them, e.g.
	 * "[Milk/2, Rice/2]".
	 */
	private static String history() {
		ShopItemHistoryLocalDB db = new ShopItemHistoryLocalDB();
		ArrayList<String> rows = new ArrayList<>();
		for (ShopItemHistoryLocalModel m : db.getAll())
			rows.add(m.getName() + "/" + m.getCategoryIds());
		db.close();
		return rows.toString();
	}

	/**
	 * Once the suggestion lookup for the typed text has answered (its answer closes the lists),
	 * taps Add, then the category with this id in the list that opens.
	 */
	private static void addUnder(PlanListActivity screen, long categoryId) {
		// Runs first because a late answer from the suggestion lookup would close the category
		// list that Add opens.
		finishQueuedTasks();
		touch(screen.findViewById(R.id.add_item));
		ListView list = screen.findViewById(R.id.activity_plan_activity_category_list);
		// Add with a typed name must open the category list; if it doesn't, the search below would
		// be meaningless.
		assertTrue(list.isShown());
		// Matches by category id rather than position, so the test doesn't depend on how the
		// categories are ordered.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ItemCategoryLocalModel) list.getAdapter().getItem(i)).getItem().getId() == categoryId) {
				tap(list, i);
				return;
			}
		throw new AssertionError("no category " + categoryId);
	}

	/** Lets a frame draw the drawer (it slides in while drawn) and tells whether it shows. */
	private static boolean drawerShown(PlanListActivity screen) {
		DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
		// The drawer only advances its slide while drawn, so a frame is computed and the looper
		// idled before visibility is read.
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		return drawer.isDrawerVisible(screen.findViewById(R.id.left_drawer));
	}

	/**
	 * The list shows the items still to buy; on the first start the six tips come up and
	 * the drawer opens once, 1.6 s later.
	 */
	@Test
	public void firstStartShowsListTipsAndDrawerOnce() {
		// Rice is unbought and Soap is bought, so only Rice belongs on the list of things still to
		// buy.
		insert("Rice", "2", false, 1);
		insert("Soap", "4", true, 1);
		PlanListActivity screen = openPlanList();
		assertEquals("[Rice]", shownItems(screen, R.id.shopping_list));

		CoachMarkActivity tips = next(screen, CoachMarkActivity.class);
		// The progress bar has one child per tip, so six children mean six tips.
		assertEquals(6, ((LinearLayout) tips.findViewById(R.id.progress_bar)).getChildCount());
		// Five taps move from the first tip to the sixth; the tips must stay open until "got it"
		// is pressed.
		for (int i = 0; i < 5; i++)
			tips.findViewById(R.id.coachmark_images).performClick();
		assertFalse(tips.isFinishing());
		tips.findViewById(R.id.btngotit).performClick();
		assertTrue(tips.isFinishing());

		// The drawer is due 1.6 s after the tips close: at 1500 ms it is still hidden, and after
		// 200 ms more (1700 ms in all) it shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(drawerShown(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(drawerShown(screen));

		// The first screen is destroyed before a second start, which must show neither the tips
		// nor, even after 2 s, the drawer.
		plan.pause().stop().destroy();
		PlanListActivity again = openPlanList();
		assertNull(started(again, CoachMarkActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(drawerShown(again));
	}

	/**
	 * A category row reused for another category no longer shows the first one's icon: none until
	 * the other's loads, or at once the other's when it is cached.
	 */
	@Test
	public void reusedCategoryRowDropsTheOldIcon() {
		PlanListActivity screen = openPlanList();
		ListView list = screen.findViewById(R.id.activity_plan_activity_category_list);
		// Row 0's view is kept so it can be handed back to the adapter as the convertView of
		// another row.
		View reused = row(list, 0);
		ImageView icon = reused.findViewById(R.id.icon_category);
		// The icon loads asynchronously, so the test waits until the first category's drawable is
		// set.
		waitFor("the first icon", () -> icon.getDrawable() != null);
		Drawable first = icon.getDrawable();
		// Rebinds the same view to row 1; assertNotSame passes both when the icon is cleared and
		// when row 1's icon is set at once.
		list.getAdapter().getView(1, reused, list);
		assertNotSame(first, icon.getDrawable());
	}

	/**
	 * An item is added from the server's suggestions, by a typed name and a category, and
	 * by voice; a duplicate is refused.
	 */
	@Test
	public void addItemBySuggestionCategoryAndVoice() {
		PlanListActivity screen = openPlanList();
		EditText box = screen.findViewById(R.id.activity_item_add_box);
		ListView suggestions = screen.findViewById(R.id.view_autosuggestions_list);
		box.requestFocus();
		box.setText("toma");
		waitFor("the suggestions", () -> screen.findViewById(R.id.view_autosuggestions).isShown());
		// The stub server answers "toma" with Tomato; tapping it adds the item with the
		// suggestion's category 1 and quantity 1 kg.
		assertEquals("[Tomato]", shownItems(screen, R.id.view_autosuggestions_list));
		tap(suggestions, 0);

		box.setText("Rice");
		addUnder(screen, 2);
		// A second Rice in category 2 must be refused with a toast, and the typed text must stay
		// in the box.
		box.setText("Rice");
		addUnder(screen, 2);
		assertEquals(screen.getString(R.string.activity_plan_item_already_added_modify), ShadowToast.getTextOfLatestToast());
		assertEquals("Rice", box.getText().toString());

		screen.findViewById(R.id.btnSpeak).performClick();
		Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The recognizer returns two candidates; only the first, Milk, is put into the box.
		shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Milk", "Silk"))));
		assertEquals("Milk", box.getText().toString());
		addUnder(screen, 2);

		// Rows come back in insertion order; there is one Rice row despite two adds, and only the
		// suggested Tomato has a quantity.
		assertEquals("[Tomato/1/1 kg/0/0, Rice/2//0/0, Milk/2//0/0]", rows("name, item_category, ifnull(quantity, ''), id, archived"));
		// History keeps one row per name with its category, whether the item came from a
		// suggestion, typing or voice.
		assertEquals("[Milk/2, Rice/2, Tomato/1]", history());
		// A successful add clears the box, unlike the refused duplicate above.
		assertEquals("", box.getText().toString());
		assertEquals("[Milk, Rice, Tomato]", shownItems(screen, R.id.shopping_list));
	}

	/**
	 * The edit screen refuses an empty name, no category and a duplicate, then saves a new
	 * name, quantity, categories, buy-by date and reminder.
	 */
	@Test
	public void editItem() {
		insert("Rice", "2", false, 1);
		insert("Salt", "2", false, 1);
		PlanListActivity screen = openPlanList();
		// Row 0 is Rice, the first inserted, so its edit intent carries primary key 1.
		touch(row(screen.findViewById(R.id.shopping_list), 0).findViewById(R.id.edit));
		Intent intent = started(screen, ShopItemActivity.class);
		assertEquals(1, intent.getLongExtra("primary_key_id", 0));
		ShopItemActivity edit = start(ShopItemActivity.class, intent);
		EditText name = edit.findViewById(R.id.actv_activityShop_item);
		View save = edit.findViewById(R.id.bt_activityShop_submit);

		name.setText("");
		save.performClick();
		assertEquals(edit.getString(R.string.shopitemactivity_item_name_not_empty), ShadowToast.getTextOfLatestToast());
		// Salt already exists in category 2, so renaming Rice to it is refused.
		name.setText("Salt");
		save.performClick();
		assertEquals(edit.getString(R.string.shopitemactivity_item_with_same_category_exist), ShadowToast.getTextOfLatestToast());
		name.setText("Basmati rice");
		LinearLayout categories = edit.findViewById(R.id.horinzontal_listview);
		// Category 2 is already selected for Rice, so this tap deselects it and leaves no
		// category, which save must refuse while the screen stays open.
		categoryIcon(categories, 2).performClick();
		save.performClick();
		assertEquals(edit.getString(R.string.shopitemactivity_select_category), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		categoryIcon(categories, 2).performClick();
		// Category 2 is selected again and category 1 added, giving the "1,2" stored below.
		categoryIcon(categories, 1).performClick();
		type(edit, R.id.item_quantity_shop_item_activity, "5 kg");
		((CheckBox) edit.findViewById(R.id.purchased_by_cb)).setChecked(true);
		edit.findViewById(R.id.purchaseByDateRb).performClick();
		((Spinner) edit.findViewById(R.id.notification_time)).setSelection(4);
		save.performClick();
		assertTrue(edit.isFinishing());

		// Saving under a new name archives and deletes the Rice row and inserts a new row; Salt is
		// left untouched.
		assertEquals("[Rice/2/1/1, Salt/2/0/0, Basmati rice/1,2/0/0]", rows("name, item_category, archived, deleted"));
		// The last column is 1 only if the buy-by time was set no earlier than two minutes before
		// now.
		assertEquals("[/0/0, /0/0, 5 kg/7200/1]", rows("ifnull(quantity, ''), notify, purchase_by > " + (MyUtil.getUnixTime() - 120)));
		// The list is re-read on resume, so pausing and resuming shows the edit: Rice is gone and
		// Basmati rice shows.
		plan.pause().resume();
		assertEquals("[Basmati rice, Salt]", shownItems(screen, R.id.shopping_list));
	}

	/**
	 * Each icon in the edit screen's category strip carries its category model as its tag; the
	 * icon is found by that category's id.
	 */
	private static View categoryIcon(LinearLayout strip, long id) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			ItemCategoryLocalModelForShopItemEdit tag = (ItemCategoryLocalModelForShopItemEdit) strip.getChildAt(i).getTag();
			if (tag.getItemCategoryLocalModel().getItem().getId() == id)
				return strip.getChildAt(i);
		}
		throw new AssertionError("no category " + id);
	}

	/** A long press on an item and Yes mark it deleted, and the list drops it. */
	@Test
	public void deleteItemByLongPress() {
		insert("Rice", "2", false, 1);
		PlanListActivity screen = openPlanList();
		// The long press goes to the row's text view, and the dialog's positive button confirms.
		row(screen.findViewById(R.id.shopping_list), 0).findViewById(R.id.text).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work posted after the confirm before the table and list are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The last column checks that deleting also set modified to within the last five seconds.
		assertEquals("[Rice/1/1/1]", rows("name, archived, deleted, modified >= " + (MyUtil.getUnixTime() - 5)));
		assertEquals("[]", shownItems(screen, R.id.shopping_list));
	}

	/**
	 * The history screen ticks what is on the list; its ticks survive a rotation, and Done
	 * adds the newly ticked and deletes the unticked.
	 */
	@Test
	public void reAddItemsFromHistory() {
		// Rice goes onto the list through the inherited helper, while Milk is only in history, so
		// Rice starts ticked and Milk does not.
		addItem("Rice", "2");
		addHistory("Milk", "2");

		PlanListActivity screen = openPlanList();
		touch(screen.findViewById(R.id.recent_items));
		ActivityController<ShoppingItemHistoryActivity> history = Robolectric
				.buildActivity(ShoppingItemHistoryActivity.class, started(screen, ShoppingItemHistoryActivity.class)).setup();
		ListView list = history.get().findViewById(R.id.listER);
		// Row 0 is Milk and row 1 is Rice, so the ticks read [false, true].
		assertEquals("[false, true]", ticks(list));
		// After the process was gone the restored screen reads the history again
		Bundle state = new Bundle();
		history.saveInstanceState(state);
		// A fresh activity built only from the saved bundle must read the ticks from the table
		// again rather than lose them.
		assertEquals("[false, true]", ticks(Robolectric.buildActivity(ShoppingItemHistoryActivity.class).setup(state).get().findViewById(R.id.listER)));
		row(list, 0).performClick();
		row(list, 1).performClick();

		// After the two toggles a recreate must keep the user's ticks, now [true, false], rather
		// than reread them.
		history.recreate();
		list = history.get().findViewById(R.id.listER);
		assertEquals("[true, false]", ticks(list));
		clickDone(history.get());
		assertTrue(history.get().isFinishing());

		// Done adds the newly ticked Milk and archives the unticked Rice.
		assertEquals("[Rice/1, Milk/0]", rows("name, archived"));
		plan.pause().resume();
		assertEquals("[Milk]", shownItems(screen, R.id.shopping_list));
	}

	/**
	 * Reads each row's checkbox in adapter order and renders them, e.g. "[false, true]".
	 */
	private static String ticks(ListView list) {
		ArrayList<Boolean> ticks = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ticks.add(((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked());
		return ticks.toString();
	}

	private static void clickDone(Activity history) {
		ArrayList<View> done = new ArrayList<>();
		// Finds the button by its visible text and clicks the first view that matches.
		history.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
	}

	/**
	 * Opening the list archives the items bought before today, once an hour at most, and
	 * leaves today's and unbought ones.
	 */
	@Test
	public void dailyArchiveOfBoughtItems() throws Exception {
		Field lastRun = ArchiveShopItemDaily.class.getDeclaredField("lastDownloaded");
		lastRun.setAccessible(true);
		// Resets the static last run time so the once-an-hour limit, which an earlier run may have
		// set, doesn't skip the archive here.
		lastRun.setLong(null, 0);
		long midnight = MyUtil.getLocalMidnightTimeInGMT();
		// Rice was bought an hour before midnight, Salt was bought now and Milk is unbought, so
		// only Rice should be archived.
		insert("Rice", "2", true, midnight - 3600);
		insert("Salt", "2", true, MyUtil.getUnixTime());
		insert("Milk", "2", false, midnight - 3600);
		openPlanList();
		// The third column shows that archiving Rice also moved its modified time into today.
		assertEquals("[Rice/1/1, Salt/0/1, Milk/0/0]", rows("name, archived, modified >= " + midnight));

		plan.pause().stop().destroy();
		// Soap qualifies just as Rice did, but it stays unarchived because the list is reopened
		// within the hour.
		insert("Soap", "4", true, midnight - 3600);
		openPlanList();
		assertEquals("[Rice/1, Salt/0, Milk/0, Soap/0]", rows("name, archived"));
	}

	/**
	 * AutoSuggestion rule: the server's matches come with the history's; offline, and when the
	 * server cannot be reached, the history's alone.
	 */
	@Test
	public void suggestionsFallBackToHistoryOfflineAndOnError() {
		addHistory("Tomato sauce", "2");
		PlanListActivity screen = openPlanList();
		EditText box = screen.findViewById(R.id.activity_item_add_box);
		box.requestFocus();
		box.setText("tom");
		// Online, the server's Tomato comes first, followed by the history's Tomato sauce.
		waitFor("server suggestions", () -> shownItems(screen, R.id.view_autosuggestions_list).equals("[Tomato, Tomato sauce]"));

		online(false);
		// Each step types new text so that a fresh lookup runs under the new network state.
		box.setText("toma");
		waitFor("offline suggestions", () -> shownItems(screen, R.id.view_autosuggestions_list).equals("[Tomato sauce]"));

		online(true);
		box.setText("tomat");
		waitFor("server suggestions", () -> shownItems(screen, R.id.view_autosuggestions_list).equals("[Tomato, Tomato sauce]"));
		// A stopped server stands for one that cannot be reached; the result must fall back to the
		// history alone.
		server.stop();
		try {
			box.setText("tomato");
			waitFor("suggestions without the server", () -> shownItems(screen, R.id.view_autosuggestions_list).equals("[Tomato sauce]"));
		} finally {
			// Restarted in finally so that later tests, and teardown, have a server even if the
			// wait fails.
			server = StubServer.start();
		}
	}
}
