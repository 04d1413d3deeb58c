/*
 * Robolectric tests that run the account screens (create account, skip, login, forgot password)
 * against a test backend reached through server.backend(). They check both the app's stored
 * settings and the server's users, SMS outbox and push ids. Each test types into the real views,
 * clicks the real buttons and uses waitFor with a condition for results that come back off the UI
 * thread, while next gives the activity a screen went on to. Two helpers set up state as if it
 * came from another device: accountElsewhere creates and verifies a user through posted forms, and
 * passwordFor has the server text a password and reads it out of that SMS.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import in.co.lanvelio.activities.CreateAccountActivity;
import in.co.lanvelio.activities.LandingActivity;
import in.co.lanvelio.activities.LoginActivity;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.local_db.ShopItemLocalDB;
import in.co.lanvelio.local_model.ShopItemLocalModel;
import in.co.lanvelio.models.ShopItem;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/**
 * start, type, text, waitFor, next, online, post and server come from AppTestCase.
 */
public class AccountTest extends AppTestCase {

	/** The code sent by SMS verifies the number and opens the app. */
	@Test
	public void createAccountWithTheSmsCode() {
		// A new number for each test, so lastSmsTo and userByPhone only see this test's SMS and
		// user.
		String phone = newPhone();
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		type(screen, R.id.activity_create_account_name, "Asha");
		type(screen, R.id.activity_create_account_phone_number, phone);
		type(screen, R.id.activity_create_account_email_id, "asha@example.com");

		screen.findViewById(R.id.activity_create_account_registration_button).performClick();
		// Registration answers asynchronously, so the test waits until the server has sent the
		// code before giving that SMS to the app.
		waitFor("the code SMS", () -> server.backend().lastSmsTo(phone) != null);
		// The whole SMS body is passed in; the app has to find the code inside it.
		receiveSms(server.backend().lastSmsTo(phone));

		next(screen, LandingActivity.class);
		Backend.User user = server.backend().userByPhone(phone);
		assertTrue(user.verified);
		// The settings keep the server id as a string, hence String.valueOf.
		assertEquals(String.valueOf(user.id), MyApp.getSettings().getUserId());
		assertEquals(phone, MyApp.getSettings().getUserPhoneNumber());
		assertEquals("Asha", MyApp.getSettings().getUserName());
		// The push id is posted from a background task, so it is waited for instead of asserted at
		// once.
		waitFor("the push id", () -> user.gcmRegistrationId != null);
	}

	/**
	 * The wait for the SMS belongs to its attempt: one that ended offline leaves no timeout behind
	 * to end the next, and a closed screen waits no more.
	 */
	@Test
	public void smsWaitEndsWithItsAttemptAndScreen() {
		String phone = newPhone(), other = newPhone();
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		type(screen, R.id.activity_create_account_name, "Asha");
		type(screen, R.id.activity_create_account_phone_number, phone);
		// Offline first, so the first attempt ends with the go-online status and never reaches the
		// server.
		online(false);
		screen.findViewById(R.id.activity_create_account_registration_button).performClick();
		waitFor("the offline answer", () -> text(screen, R.id.status).equals(screen.getString(R.string.go_online)));
		online(true);
		// Moves the main looper 40 seconds on; a timeout left over from the offline attempt would
		// fire in this span and end the next attempt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		screen.findViewById(R.id.activity_create_account_registration_button).performClick();
		waitFor("the code SMS", () -> server.backend().lastSmsTo(phone) != null);
		// Another 30 seconds pass after the second click before the SMS comes in, 70 in all since
		// the offline try, and the wait for this attempt must still be open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		receiveSms(server.backend().lastSmsTo(phone));
		next(screen, LandingActivity.class);

		// A second screen under its own lifecycle controller, so it can be destroyed while its SMS
		// is still on the way.
		ActivityController<CreateAccountActivity> closed = Robolectric.buildActivity(CreateAccountActivity.class).setup();
		type(closed.get(), R.id.activity_create_account_name, "Ravi");
		type(closed.get(), R.id.activity_create_account_phone_number, other);
		closed.get().findViewById(R.id.activity_create_account_registration_button).performClick();
		waitFor("the code SMS", () -> server.backend().lastSmsTo(other) != null);
		// Destroyed after the code was sent but before the SMS reaches the app.
		closed.pause().stop().destroy();
		receiveSms(server.backend().lastSmsTo(other));
		// Lets pending work run, so the null check below is not just early.
		finishQueuedTasks();
		// No user for this number, so the SMS that reached a destroyed screen created no account.
		assertNull(server.backend().userByPhone(other));
	}

	/** The validator marks an empty name and a short phone number, and nothing is sent. */
	@Test
	public void registerFormNeedsNameAndTenDigits() {
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		// A lone space, which must still count as an empty name.
		type(screen, R.id.activity_create_account_name, " ");
		// Five digits, short of the ten the phone rule asks for.
		type(screen, R.id.activity_create_account_phone_number, "98450");
		// Outbox size before the click; the same size afterwards means no SMS was sent.
		int sent = server.backend().outbox().size();

		screen.findViewById(R.id.activity_create_account_registration_button).performClick();

		assertEquals(screen.getString(R.string.register_name_not_empty),
				text(screen, R.id.activity_create_account_name_vmsg));
		assertEquals(screen.getString(R.string.register_phone_min_length),
				text(screen, R.id.activity_create_account_phone_vmsg));
		assertEquals(sent, server.backend().outbox().size());
	}

	/**
	 * The skip button makes an anonymous account and opens the app; a device without a SIM
	 * skips by itself and keeps the account it already has.
	 */
	@Test
	public void skipRegistrationMakesAnAnonymousAccount() {
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		// User count before the skip; the later SIM-less start must not add another.
		int users = server.backend().users().size();
		screen.findViewById(R.id.activity_create_account_skip_button).performClick();

		next(screen, LandingActivity.class);
		SettingsPreference settings = MyApp.getSettings();
		Backend.User user = server.backend().user(Long.parseLong(settings.getUserId()));
		assertNull(user.phone);
		// The anonymous user has no phone and is known by this device's password.
		assertTrue(user.devicePasswords.contains(settings.getDevicePassword()));
		assertFalse(settings.needRegisteration());
		waitFor("the push id", () -> user.gcmRegistrationId != null);

		// Cleared so the next wait proves that the second start sends the push id again.
		user.gcmRegistrationId = null;
		// PHONE_TYPE_NONE makes the device look like it has no SIM, so the next start should skip
		// without a click.
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// No click here: starting the screen alone must lead to LandingActivity.
		assertNotNull(started(start(CreateAccountActivity.class), LandingActivity.class));
		waitFor("the push id again", () -> user.gcmRegistrationId != null);
		// One more user than before, from the first skip only.
		assertEquals(users + 1, server.backend().users().size());
	}

	/**
	 * A member someone added to their group logs in from the drawer with the password sent
	 * to them; the server wants the number verified, so the app reads the OTP SMS, verifies it and
	 * logs in again. The account is kept, the list sync starts over and local items lose their ids.
	 */
	@Test
	public void loginVerifiesTheNumberByOtp() {
		String phone = newPhone();
		// Ravi's account, through its token, adds this number as group member Meena, which gives
		// the number a user who is not yet verified.
		postAs(server.backend().newToken(accountElsewhere("Ravi", newPhone())), "create_group_member",
				"name=Meena&phone=" + phone + "&email=", FORM);
		String password = passwordFor(phone);
		ShopItemLocalDB items = new ShopItemLocalDB();
		// Rice (id 7) is a live item and Salt (id 8) is archived; after login only the live one
		// should lose its server id.
		items.insert(new ShopItemLocalModel(new ShopItem(json("{id:7,name:Rice,item_category:'1'}"))));
		items.insert(new ShopItemLocalModel(new ShopItem(json("{id:8,name:Salt,item_category:'1',archived:true}"))));
		SettingsPreference settings = MyApp.getSettings();
		// Nonzero sync marks, so the zero checks later show that login reset them.
		settings.setShopItemListLastModifiedAtServer(1000);
		settings.setShopItemListLastModifiedByApp(1000);

		// Any menu screen will do; the login action is in its drawer.
		PrivacyPolicyActivity menu = start(PrivacyPolicyActivity.class);
		menu.findViewById(R.id.action_login).performClick();
		LoginActivity login = next(menu, LoginActivity.class);
		type(login, R.id.phone_number, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.ok).performClick();
		// Waits for the OTP SMS in particular, because the last SMS to this number was still the
		// password one.
		waitFor("the OTP SMS", () -> server.backend().lastSmsTo(phone).contains("verification code"));
		receiveSms(server.backend().lastSmsTo(phone));

		next(login, LandingActivity.class);
		Backend.User member = server.backend().userByPhone(phone);
		assertTrue(member.verified);
		assertEquals(String.valueOf(member.id), settings.getUserId());
		assertTrue(member.devicePasswords.contains(settings.getDevicePassword()));
		assertEquals("Meena", settings.getUserName());
		assertEquals(0, settings.getShopItemListLastModifiedAtServer());
		assertEquals(0, settings.getShopItemListLastModifiedByApp());
		// rows[0] is Rice and rows[1] is Salt, in insert order.
		ShopItemLocalModel[] rows = items.getAll();
		// Rice's id 7 is now 0, while archived Salt keeps 8.
		assertEquals(0, rows[0].getShopItem().getId());
		assertEquals(8, rows[1].getShopItem().getId());
		waitFor("the push id", () -> member.gcmRegistrationId != null);
		// Login finishes itself once the landing screen opens.
		assertTrue(login.isFinishing());
	}

	/** From the login screen, a new password is sent by SMS to the typed number. */
	@Test
	public void forgotPasswordSendsItBySms() {
		String phone = newPhone();
		accountElsewhere("Kiran", phone);
		LoginActivity login = start(LoginActivity.class);
		// Called directly, with a null view in place of a button click.
		login.openForgotPassword(null);
		ForgotPasswordActivity screen = next(login, ForgotPasswordActivity.class);
		type(screen, R.id.phone_number, phone);
		screen.findViewById(R.id.ok_button).performClick();

		String sent = screen.getString(R.string.activity_forgot_password_sent_password);
		waitFor("the sent status", () -> sent.equals(text(screen, R.id.status)));
		// The server keeps the new password, and the SMS has to carry exactly that one.
		String password = server.backend().userByPhone(phone).password;
		assertNotNull(password);
		assertTrue(server.backend().lastSmsTo(phone).contains(password));
	}

	/** Rule: the login and reset validators mark an empty field and a short number; nothing is sent. */
	@Test
	public void loginAndResetFormsNeedTenDigitsAndAPassword() {
		LoginActivity login = start(LoginActivity.class);
		// Empty form first: both fields get their not-empty message.
		login.findViewById(R.id.ok).performClick();
		assertEquals(login.getString(R.string.v_login_phone_not_empty), text(login, R.id.phone_number_vmsg));
		assertEquals(login.getString(R.string.v_login_password_not_empty), text(login, R.id.password_vmsg));
		type(login, R.id.phone_number, "98450");
		type(login, R.id.password, "secret12");
		login.findViewById(R.id.ok).performClick();
		assertEquals(login.getString(R.string.v_login_phone_min_length), text(login, R.id.phone_number_vmsg));
		// With the password filled in, its message clears while the short number still fails.
		assertEquals("", text(login, R.id.password_vmsg));
		// Local validation never locks the field.
		assertTrue(login.findViewById(R.id.phone_number).isEnabled());

		ForgotPasswordActivity reset = start(ForgotPasswordActivity.class);
		type(reset, R.id.phone_number, "");
		reset.findViewById(R.id.ok_button).performClick();
		assertEquals(reset.getString(R.string.v_login_phone_not_empty), text(reset, R.id.phone_number_vmsg));
		type(reset, R.id.phone_number, "98450");
		reset.findViewById(R.id.ok_button).performClick();
		assertEquals(reset.getString(R.string.v_login_phone_min_length), text(reset, R.id.phone_number_vmsg));
		assertTrue(reset.findViewById(R.id.phone_number).isEnabled());
	}

	/** Rule: a 400 shows the server's message under the field its key names, and unlocks the form. */
	@Test
	public void serverErrorsShowUnderTheirFields() {
		String phone = newPhone();
		accountElsewhere("Lata", phone);
		// Gives the account a password, so the second try fails on the password and not on the
		// number.
		passwordFor(phone);
		LoginActivity login = start(LoginActivity.class);
		EditText phoneField = login.findViewById(R.id.phone_number);
		// An unknown number, so the server's 400 names the phone field.
		phoneField.setText(newPhone());
		type(login, R.id.password, "wrongpass");
		login.findViewById(R.id.ok).performClick();
		// Also waits for the field to be enabled again, because the form stays locked while the
		// request runs.
		waitFor("the phone error", () -> !text(login, R.id.phone_number_vmsg).isEmpty() && phoneField.isEnabled());
		assertEquals("", text(login, R.id.password_vmsg));

		phoneField.setText(phone);
		login.findViewById(R.id.ok).performClick();
		waitFor("the password error", () -> !text(login, R.id.password_vmsg).isEmpty() && phoneField.isEnabled());
		assertEquals("", text(login, R.id.phone_number_vmsg));
		// Besides the field message, the status shows the general validation failure.
		assertEquals(login.getString(R.string.validation_failure), text(login, R.id.status));

		String unknown = newPhone();
		ForgotPasswordActivity reset = start(ForgotPasswordActivity.class);
		type(reset, R.id.phone_number, unknown);
		reset.findViewById(R.id.ok_button).performClick();
		waitFor("the reset error", () -> !text(reset, R.id.phone_number_vmsg).isEmpty()
				&& reset.findViewById(R.id.phone_number).isEnabled());
		// An unknown number gets no SMS.
		assertNull(server.backend().lastSmsTo(unknown));
	}

	/** Rule: offline, login and password reset say go online, unlock the form and send nothing. */
	@Test
	public void offlineLoginAndResetSendNothing() {
		String phone = newPhone();
		accountElsewhere("Anil", phone);
		String password = passwordFor(phone);
		Backend.User user = server.backend().userByPhone(phone);
		// Counts taken before going offline; all of them must be the same at the end.
		int devices = user.devicePasswords.size(), sms = server.backend().outbox().size();
		online(false);
		// Read from the application, as both screens show this same string.
		String offline = RuntimeEnvironment.getApplication().getString(R.string.go_online);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_number, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.ok).performClick();
		waitFor("the login offline status", () -> offline.equals(text(login, R.id.status))
				&& login.findViewById(R.id.password).isEnabled());

		ForgotPasswordActivity reset = start(ForgotPasswordActivity.class);
		type(reset, R.id.phone_number, phone);
		reset.findViewById(R.id.ok_button).performClick();
		waitFor("the reset offline status", () -> offline.equals(text(reset, R.id.status))
				&& reset.findViewById(R.id.phone_number).isEnabled());

		assertEquals(devices, user.devicePasswords.size());
		assertEquals(password, user.password);
		assertEquals(sms, server.backend().outbox().size());
	}

	/** A verified user made from another device; returns its server id. */
	private long accountElsewhere(String name, String phone) {
		// Only the name is URL-encoded; the phone is sent as typed and email is left empty.
		JSONObject session = post("create_account", "name=" + enc(name) + "&phone=" + phone + "&email=");
		// smsCode gives the code the server texted to this phone, and the new user id is read from
		// the answer.
		return post("verify_phone_number", "session_id=" + session.optString("session_id") + "&code="
				+ smsCode(phone) + "&user_id=&device_password=").optLong("user_id");
	}

	/** Has the server send a login password to the phone, and reads it from that SMS. */
	private String passwordFor(String phone) {
		post("send_password_to_phone", "phone_number=" + phone);
		// Takes the word after "password is" in the last SMS to this phone.
		Matcher m = Pattern.compile("password is (\\w+)").matcher(server.backend().lastSmsTo(phone));
		// Fails the test when that SMS holds no password.
		assertTrue(m.find());
		return m.group(1);
	}

	private static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			// A bad JSON literal fails the test as an AssertionError, so callers need no checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
