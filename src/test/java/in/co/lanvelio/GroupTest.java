/*
 * Tests the add-user screen against the server. A signed-up user adds a member, who ends up in the
 * same server group and in the screen's list and the local table. Without a registration, the
 * screen shows only a message. Local checks flag a blank name and a short number before anything
 * is sent. The server's refusal of a number already in the group appears under the phone field.
 * Each test takes fresh numbers from newPhone, so users from other tests never clash.
 */
package in.co.lanvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import in.co.lanvelio.activities.AddUserActivity;
import in.co.lanvelio.local_db.AddUsersLocalDB;
import in.co.lanvelio.local_model.GroupMemberLocalModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Backend;

public class GroupTest extends AppTestCase {

	/** A registered user adds a member to the group, and the member list shows them. */
	@Test
	public void addMemberToMyGroup() {
		// Two numbers, so the member is a different user from the one signing up.
		String phone = newPhone(), member = newPhone();
		signUp("Ravi", phone);
		AddUserActivity screen = start(AddUserActivity.class);
		ListView list = screen.findViewById(R.id.add_user_all_users_in_account_list);
		// The list loads in the background; a count of 1 is the signed-up user's own entry.
		waitFor("my own entry in the list", () -> list.getAdapter().getCount() == 1);

		type(screen, R.id.add_user_act_name, "Meena");
		type(screen, R.id.add_user_act_phone_no, member);
		type(screen, R.id.add_user_act_email_id, "meena@example.com");
		screen.findViewById(R.id.button_add_user).performClick();
		waitFor("the new member in the list", () -> list.getAdapter().getCount() == 2);

		// The backend must have created the member and put them in the signer's group.
		Backend.User added = server.backend().userByPhone(member);
		assertEquals(server.backend().userByPhone(phone).groupId, added.groupId);
		GroupMemberLocalModel row = (GroupMemberLocalModel) list.getAdapter().getItem(1);
		assertEquals("Meena", row.getDisplayUserNameString());
		assertEquals("meena@example.com", row.getDisplayUserMailidString());
		// Two rows in the local table: the owner and the new member.
		assertEquals(2, new AddUsersLocalDB().getAllUsers().length);
		// The phone field is cleared after a successful add.
		assertEquals("", text(screen, R.id.add_user_act_phone_no));
	}

	/** Without a stored phone number the screen only asks to register. */
	@Test
	public void addUsersNeedsARegisteredNumber() {
		// No signUp, and startServer has cleared the session token, so the screen sees no
		// registered number.
		AddUserActivity screen = start(AddUserActivity.class);

		assertEquals(screen.getString(R.string.activity_add_user_must_register), text(screen, R.id.add_user_error_msg));
		// The add button is not in the layout at all, not just hidden.
		assertTrue(screen.findViewById(R.id.button_add_user) == null);
	}

	/**
	 * AddUserValidator marks an empty name and a short phone number and sends nothing; the server's
	 * 400 for a number already in the group shows under the phone field (key "phone").
	 */
	@Test
	public void addUserRules() {
		String phone = newPhone();
		signUp("Ravi", phone);
		ActivityController<AddUserActivity> controller = Robolectric.buildActivity(AddUserActivity.class).setup();
		AddUserActivity screen = controller.get();
		ListView list = screen.findViewById(R.id.add_user_all_users_in_account_list);
		waitFor("my own entry in the list", () -> list.getAdapter().getCount() == 1);
		// The user count before the failing attempts, so that nothing created by them can go
		// unnoticed.
		int users = server.backend().users().size();
		// Coming back to the screen keeps what is typed
		type(screen, R.id.add_user_act_name, "Meena");
		controller.pause().resume();
		assertEquals("Meena", text(screen, R.id.add_user_act_name));

		// A name of one space counts as empty, and the five-digit number is under the minimum
		// length.
		type(screen, R.id.add_user_act_name, " ");
		type(screen, R.id.add_user_act_phone_no, "98450");
		screen.findViewById(R.id.button_add_user).performClick();
		assertEquals(screen.getString(R.string.add_user_name_not_empty), text(screen, R.id.add_user_act_name_vmsg));
		assertEquals(screen.getString(R.string.add_user_phone_min_length), text(screen, R.id.add_user_act_phone_no_vmsg));

		type(screen, R.id.add_user_act_name, "Me again");
		// The signer's own number is already in the group, so the server answers 400.
		type(screen, R.id.add_user_act_phone_no, phone);
		screen.findViewById(R.id.button_add_user).performClick();
		waitFor("the server's message", () -> !text(screen, R.id.add_user_act_phone_no_vmsg).isEmpty());
		assertTrue(text(screen, R.id.add_user_act_phone_no_vmsg).contains("already in your group"));
		// The name message from the earlier attempt must be cleared when the name passes.
		assertEquals("", text(screen, R.id.add_user_act_name_vmsg));
		assertEquals(users, server.backend().users().size());
		assertNotNull(server.backend().userByPhone(phone));
	}

}
