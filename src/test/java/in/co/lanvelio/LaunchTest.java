package in.co.lanvelio;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import in.co.lanvelio.activities.CreateAccountActivity;
import in.co.lanvelio.activities.SplashScreenActivity;
import in.co.lanvelio.local_db.StoreLocationLocalDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestCase {

	/**
	 * With the network time off the launcher asks first; on Continue it pulls the reference
	 * data and, on a new install, asks to register.
	 */
	@Test
	public void launcherPullsStoresAndOpensRegistration() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		waitFor("the time dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		CreateAccountActivity next = next(splash, CreateAccountActivity.class);

		assertTrue(new StoreLocationLocalDB().count() > 0);
		assertTrue(next.findViewById(R.id.activity_create_account_registration_button).isShown());
	}
}
