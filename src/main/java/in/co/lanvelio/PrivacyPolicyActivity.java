package in.co.lanvelio;

import android.os.Bundle;

import in.co.lanvelio.activities.NewBaseActivity;

/**
 * Menu screen showing the privacy policy text.
 */
public class PrivacyPolicyActivity extends NewBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_privacy_policy);
	}
}
