package in.co.lanvelio.view_controller;

import android.app.Activity;
import android.widget.TextView;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.SettingsPreference;

/**
 * Shows the login state at the top of the drawer menu: the user's name, phone number and e-mail
 * once a phone number is stored, otherwise the guest text.
 */
public class ViewAuthBox {

	public ViewAuthBox(Activity activity) {
		TextView authBox = (TextView) activity.findViewById(R.id.auth_box);
		SettingsPreference sp = MyApp.getSettings();
		String phoneNumber = sp.getUserPhoneNumber();
		if (phoneNumber == null) {
			authBox.setText(R.string.auth_box_guest);
			return;
		}
		// Name and e-mail are optional on the account; login stores them empty or not at all.
		String text = phoneNumber;
		String name = sp.getUserName();
		if (name != null && !name.equals("")) {
			text = name + "\n" + text;
		}
		String email = sp.getUserEmail();
		if (email != null && !email.equals("")) {
			text += "\n" + email;
		}
		authBox.setText(text);
	}
}
