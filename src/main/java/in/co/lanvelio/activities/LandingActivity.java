/*
 * Forwards straight to PlanListActivity: onCreate starts it with an explicit intent and doesn't
 * call finish, so this activity stays on the back stack beneath it.
 */
package in.co.lanvelio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import in.co.lanvelio.PlanListActivity;

/**
 * 
 *  Starts the landing activity.
 * 
 */
public class LandingActivity extends Activity {
	public final Class<?> landingActivityClass = PlanListActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent landingActivityIntent = new Intent(this, landingActivityClass);
		startActivity(landingActivityIntent);
	}

}
