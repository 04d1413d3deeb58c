package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import in.co.lanvelio.activities.CreateAccountActivity;
import in.co.lanvelio.activities.LandingActivity;
import in.co.lanvelio.exceptional.MyApp;

import org.junit.Test;

import server.Backend;

public class AccountTest extends AppTestCase {

	/** Job 2: the code the server sends by SMS verifies the number and opens the app. */
	@Test
	public void createAccountWithTheSmsCode() {
		String phone = newPhone();
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		((EditText) screen.findViewById(R.id.activity_create_account_name)).setText("Asha");
		((EditText) screen.findViewById(R.id.activity_create_account_phone_number)).setText(phone);
		((EditText) screen.findViewById(R.id.activity_create_account_email_id)).setText("asha@example.com");

		screen.findViewById(R.id.activity_create_account_registration_button).performClick();
		waitFor("the code SMS", () -> server.backend().lastSmsTo(phone) != null);
		receiveSms(server.backend().lastSmsTo(phone));

		next(screen, LandingActivity.class);
		Backend.User user = server.backend().userByPhone(phone);
		assertTrue(user.verified);
		assertEquals(String.valueOf(user.id), MyApp.getSettings().getUserId());
		assertEquals(phone, MyApp.getSettings().getUserPhoneNumber());
		assertEquals("Asha", MyApp.getSettings().getUserName());
	}

	/** The validator marks an empty name and a short phone number, and nothing is sent. */
	@Test
	public void registerFormNeedsNameAndTenDigits() {
		CreateAccountActivity screen = start(CreateAccountActivity.class);
		((EditText) screen.findViewById(R.id.activity_create_account_name)).setText(" ");
		((EditText) screen.findViewById(R.id.activity_create_account_phone_number)).setText("98450");
		int sent = server.backend().outbox().size();

		screen.findViewById(R.id.activity_create_account_registration_button).performClick();

		assertEquals(screen.getString(R.string.register_name_not_empty),
				((TextView) screen.findViewById(R.id.activity_create_account_name_vmsg)).getText().toString());
		assertEquals(screen.getString(R.string.register_phone_min_length),
				((TextView) screen.findViewById(R.id.activity_create_account_phone_vmsg)).getText().toString());
		assertEquals(sent, server.backend().outbox().size());
	}
}
