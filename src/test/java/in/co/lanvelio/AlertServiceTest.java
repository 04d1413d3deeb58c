/*
 * Drives ShopFinderService through Robolectric with simulated GPS fixes from AppTestCase.fix, then
 * checks what it leaves in the notification manager and location manager shadows. The first test
 * starts the service the way a boot broadcast does and sends a fix near a store. It then expects
 * an alert naming only the list items whose categories that store holds, and a later fix far away
 * to clear it. The second test stops the server so the store lookup fails, and expects the GPS
 * request interval to grow to 90 s and every request to go once the service or a finder stops.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import in.co.lanvelio.components.ShopLocationFinderExtended;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.ShopFinderService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class AlertServiceTest extends AppTestCase {

	/**
	 * After boot the service follows the location; inside a store whose categories hold
	 * list items it posts "In <store>", which opens the list; far from every store it clears it.
	 */
	@Test
	public void alertInsideAStoreWithListItems() {
		// Without the stores and store locations pulled from the server, the fix below would match
		// no store.
		pullReferenceData();
		MyApp.getSettings().setAlert(true);
		// Category "1" is not among the ones the alert text names, so Tomato is left out of it,
		// and the two it does name appear in a different order from the one they were added in.
		addItem("Paracetamol tablets", "3");
		addItem("Cough syrup", "3");
		addItem("Tomato", "1");

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs on the main looper, so it must be idled before the started
		// service is recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Robolectric only records the service start, so the service is built below from that same
		// intent and taken through onCreate and onStartCommand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ShopFinderService.class.getName(), started.getComponent().getClassName());
		ServiceController<ShopFinderService> service = Robolectric.buildService(ShopFinderService.class, started).create().startCommand(0, 1);

		fix(12.9716, 77.6070, 20);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// The store lookup runs off the main thread, so waitFor keeps idling the looper until a
		// notification is posted.
		waitFor("the notification", () -> notifications.size() > 0);
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("In CarePlus Medicals", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Cough syrup and Paracetamol tablets are in your list. Do you want to buy?",
				n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(PlanListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Moves the main looper's clock 30 s on, so whatever the service scheduled within that
		// time has run before the far fix.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// About 0.09 degrees of latitude north of the first fix, roughly 10 km away.
		fix(13.06, 77.62, 20);
		waitFor("the notification to clear", () -> notifications.size() == 0);
		service.destroy();
	}

	/**
	 * A failed store lookup slows the location updates to one every 90 s; the updates end with the
	 * service, and a finder stopped while its client is still connecting asks for none.
	 */
	@Test
	public void updatesSlowAfterAFailedLookupAndEndWhenStopped() {
		MyApp.getSettings().setAlert(true);
		addItem("Cough syrup", "3");
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// No reference data is pulled here; the lookup is meant to fail once the server is
		// stopped.
		ServiceController<ShopFinderService> service = Robolectric.buildService(ShopFinderService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		fix(12.9716, 77.6070, 20);
		// 90000 ms is the 90 s interval the slower updates use.
		waitFor("the slower updates", () -> lm.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).stream()
				.anyMatch(r -> r.getIntervalMillis() == 90000));
		service.destroy();
		// Destroying the service must remove every GPS request it made.
		assertEquals(0, lm.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());

		ShopLocationFinderExtended finder = new ShopLocationFinderExtended(null);
		finder.start();
		// stop() comes before the looper runs, so the client's connect callback only arrives after
		// the finder has stopped.
		finder.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lm.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
	}
}
