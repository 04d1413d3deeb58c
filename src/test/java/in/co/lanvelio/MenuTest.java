/*
 * Exercises the menu screens: rating the app, the alert settings, the navigation drawer and its
 * auth box. Each test starts its screens with AppTestCase.start or Robolectric controllers. It
 * checks what the app stores or sends and which activities it starts, read from the
 * started-activity queue of the screen that was clicked. The ratings go to the server after
 * signUp, and the settings go to MyApp.getSettings(). assertService reads the started-service
 * queue, and shows searches a view tree for a text.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import in.co.lanvelio.activities.AddUserActivity;
import in.co.lanvelio.activities.EnrollMyStoreActivity;
import in.co.lanvelio.activities.LoginActivity;
import in.co.lanvelio.activities.NewShopActivity;
import in.co.lanvelio.activities.ServiceRatingActivity;
import in.co.lanvelio.activities.SettingsActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.ShopFinderService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestCase {

	/**
	 * Three star ratings and the comments reach the server, the app thanks the user and
	 * the confirmation screen's button opens the Facebook page.
	 */
	@Test
	public void rateTheApp() {
		signUp("Ravi", newPhone());
		ServiceRatingActivity screen = start(ServiceRatingActivity.class);
		// Clicking the fourth star image in a rating bar records a rating of 4, as the server's
		// user_interface_rating shows below.
		screen.findViewById(R.id.ratingBar_userinterface).findViewById(R.id.image4).performClick();
		screen.findViewById(R.id.ratingBar_easeuse).findViewById(R.id.image3).performClick();
		View overall = screen.findViewById(R.id.ratingBar_overall);
		// Made focusable first so the assertion proves that a star click clears focusability.
		overall.setFocusable(true);
		overall.findViewById(R.id.image5).performClick();
		assertFalse(overall.isFocusable());
		type(screen, R.id.commentbox_for_user_interface, "Clear");
		type(screen, R.id.commentbox_for_ease_of_use, "Easy");
		type(screen, R.id.commentbox_for_new_features_req, "Barcode scan");
		type(screen, R.id.commentbox_for_overall_rating, "Great");

		screen.findViewById(R.id.btnSubmit).performClick();
		// The post runs in the background; the thanks toast marks its end.
		waitFor("the thanks", () -> "Thank you.".equals(ShadowToast.getTextOfLatestToast()));
		FeedbackConfirmActivity confirm = next(screen, FeedbackConfirmActivity.class);

		// The newest rating on the server is the one just submitted.
		JSONObject rating = server.backend().ratings().get(server.backend().ratings().size() - 1);
		assertEquals(4.0, rating.optDouble("user_interface_rating"), 0);
		assertEquals(3.0, rating.optDouble("ease_of_use_rating"), 0);
		assertEquals(5.0, rating.optDouble("overall_rating"), 0);
		assertEquals("Clear", rating.optString("user_interface_feedback"));
		assertEquals("Easy", rating.optString("ease_of_use_feedback"));
		assertEquals("Barcode scan", rating.optString("new_feature_feedback"));
		assertEquals("Great", rating.optString("overall_feedback"));
		confirm.findViewById(R.id.imagefbopen).performClick();
		// The Facebook button starts an ACTION_VIEW for the page link string.
		Intent page = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(confirm.getString(R.string.facebook_page_link), page.getDataString());
	}

	/**
	 * The three alert settings are stored (notifications can be turned back on), the two
	 * alert ones restart the store-finder service, and the screen shows the stored values when it
	 * opens again.
	 */
	@Test
	public void alertSettings() {
		SettingsActivity screen = start(SettingsActivity.class);
		// Clears the services recorded while the screen started, so each check below sees only the
		// service a click started.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		screen.findViewById(R.id.checkboxid).performClick();
		assertTrue(MyApp.getSettings().isNotificationsTurnedOff());
		screen.findViewById(R.id.checkboxid).performClick();
		assertFalse(MyApp.getSettings().isNotificationsTurnedOff());
		// Toggling notifications starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		screen.findViewById(R.id.alertcheckboxid).performClick();
		assertTrue(MyApp.getSettings().isAlertInsideStore());
		assertService();
		((Spinner) screen.findViewById(R.id.spinner_time)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 h", MyApp.getSettings().getAlertBeforeShopTime());
		assertService();

		// A second instance must load the stored values, not keep defaults.
		SettingsActivity again = start(SettingsActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.checkboxid)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.alertcheckboxid)).isChecked());
		assertEquals("1 h", ((Spinner) again.findViewById(R.id.spinner_time)).getSelectedItem().toString());
	}

	/**
	 * Each drawer item opens its screen and closes the current one, except on the list
	 * screen; the current screen's item is highlighted and only closes the menu.
	 */
	@Test
	public void drawerOpensEachScreen() {
		// items and screens are parallel arrays: the drawer item at each index opens the screen at
		// the same index.
		int[] items = { R.id.action_plan, R.id.action_shop, R.id.action_feedback, R.id.action_add_users,
				R.id.action_login, R.id.action_add_new_store, R.id.action_enroll_store, R.id.action_settings };
		Class<?>[] screens = { PlanListActivity.class, NewShopActivity.class, ServiceRatingActivity.class,
				AddUserActivity.class, LoginActivity.class, AddNewStoreActivity.class, EnrollMyStoreActivity.class,
				SettingsActivity.class };
		for (int i = 0; i < items.length; i++) {
			// A fresh screen for each item, since every click finishes the one it started from.
			PrivacyPolicyActivity from = start(PrivacyPolicyActivity.class);
			from.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
			assertTrue(from.isFinishing());
		}

		SettingsActivity settings = start(SettingsActivity.class);
		settings.findViewById(R.id.action_policy).performClick();
		PrivacyPolicyActivity policy = next(settings, PrivacyPolicyActivity.class);
		assertTrue(settings.isFinishing());
		// shows walks the content container for a TextView with the policy text.
		assertTrue(shows(policy.findViewById(R.id.layout_container), policy.getString(R.string.privacy_policy)));
		assertEquals(policy.getColor(R.color.selected_main_menu_item_bg),
				((ColorDrawable) policy.findViewById(R.id.action_policy).getBackground()).getColor());
		// Clicking the current screen's own item starts nothing and does not finish the screen.
		policy.findViewById(R.id.action_policy).performClick();
		assertNull(shadowOf(policy).getNextStartedActivity());
		assertFalse(policy.isFinishing());

		// Not resumed, so that the list's sync loop does not start.
		ActivityController<PlanListActivity> list = Robolectric.buildActivity(PlanListActivity.class).create().start();
		list.get().findViewById(R.id.action_shop).performClick();
		assertTrue(started(list.get(), NewShopActivity.class) != null);
		// The list screen stays open when another screen is opened from its drawer.
		assertFalse(list.get().isFinishing());
		list.stop().destroy();
	}

	/**
	 * The drawer's auth box shows the login state (again on resume), "Share" offers the
	 * app link by e-mail, and each screen reports its start to analytics.
	 */
	@Test
	public void drawerAuthBoxAndShare() {
		ActivityController<PrivacyPolicyActivity> policy = Robolectric.buildActivity(PrivacyPolicyActivity.class)
				.setup();
		Activity screen = policy.get();
		// Before any sign-in the box shows the guest text.
		assertEquals(screen.getString(R.string.auth_box_guest), text(screen, R.id.auth_box));
		String phone = newPhone();
		signUp("Ravi", phone);
		// Pausing and resuming refreshes the box with the stored name and phone, joined by a
		// newline.
		policy.pause().resume();
		assertEquals("Ravi\n" + phone, text(screen, R.id.auth_box));

		screen.findViewById(R.id.action_shareapp).performClick();
		// Share starts a chooser that wraps an ACTION_SEND whose text holds the app's name.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("LanveLio"));
		assertFalse(screen.isFinishing());
		// Each screen start is logged under the EasyTracker tag, which shows it reached analytics.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
				.anyMatch(l -> l.msg.equals("activityStart: PrivacyPolicyActivity")));
	}

	/** Whether a text view under root shows this text. */
	private static boolean shows(View root, String text) {
		// Depth-first search. A TextView ends its branch with a comparison of its own text, a
		// group returns true at the first child that matches, and any other view is false.
		if (root instanceof TextView)
			return ((TextView) root).getText().toString().equals(text);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Each call takes one entry off the started-service queue, so two calls check two separate
	 * starts.
	 */
	private static void assertService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShopFinderService.class.getName(), service.getComponent().getClassName());
	}
}
