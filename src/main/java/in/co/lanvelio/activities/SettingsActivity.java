/*
 * Settings screen with two checkboxes and an alert-time spinner, where each change is written at
 * once to the SettingsPreference that MyApp.getSettings returns. The alert checkbox and the
 * spinner also start ShopFinderService again after saving, while the notifications checkbox only
 * saves. onResume loads the stored values into the widgets, which can fire those same listeners
 * and so save the values again. It then builds a Play services client, used only to show an error
 * dialog when the connection fails.
 */
package in.co.lanvelio.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import in.co.lanvelio.R;
import in.co.lanvelio.exceptional.MyApp;
import in.co.lanvelio.exceptional.SettingsPreference;
import in.co.lanvelio.exceptional.ShopFinderService;

public class SettingsActivity extends NewBaseActivity {

	private CheckBox turnoffnotificationcheckbox;
	private CheckBox alertmewheninsidestorecheckbox;
	private Spinner alerttimespinner;
	private SettingsPreference sp;
	/**
	 * Kept as a field so onResume can turn the stored alert time back into a spinner position.
	 */
	private ArrayAdapter<CharSequence> adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewWithMenu(R.layout.activity_settings);
		init();
	}

	private void init() {
		turnoffnotificationcheckbox=(CheckBox)findViewById(R.id.checkboxid);
		alertmewheninsidestorecheckbox=(CheckBox)findViewById(R.id.alertcheckboxid);
		alerttimespinner=	(Spinner)findViewById(R.id.spinner_time);

		// The spinner entries come from the notification_times string array, and the setting is
		// saved as the selected entry's text, not its position.
		adapter = ArrayAdapter.createFromResource(this,R.array.notification_times, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alerttimespinner.setAdapter(adapter);
		turnoffnotificationcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp = MyApp.getSettings();
				sp.setNotifications(isChecked);
			}
		});

		alertmewheninsidestorecheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp = MyApp.getSettings();
				sp.setAlert(isChecked);
				pokeShopFinderService();
			}
		});

		alerttimespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				sp = MyApp.getSettings();
				Log.i("insidesettingpage", "m inside");
				sp.setAlertBeforeShopTime(alerttimespinner.getSelectedItem().toString());
				pokeShopFinderService();
			}

			@Override 
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		sp = MyApp.getSettings();
		turnoffnotificationcheckbox.setChecked(sp.isNotificationsTurnedOff());
		alertmewheninsidestorecheckbox.setChecked(sp.isAlertInsideStore());
		// The stored text is matched against the adapter entries; if no entry matches, getPosition
		// returns -1.
		alerttimespinner.setSelection(adapter.getPosition(sp.getAlertBeforeShopTime()));
		updatePlay();
	}

	// Restarts the service so it picks up the changed settings
	private void pokeShopFinderService(){
		Intent startServiceIntent = new Intent(this, ShopFinderService.class);
		// On a service that is already running, startService sends a new start command instead of
		// creating a second instance.
		startService(startServiceIntent);
	}

	// Connects to Play services only to surface an error dialog if they are unavailable
	private void updatePlay() {
		// A new client is built with the application context on every resume. The connected and
		// suspended callbacks do nothing.
		GoogleApiClient g=new GoogleApiClient.Builder(MyApp.getAppContext()).addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnectionSuspended(int connectionId) {}
	
					@Override
					public void onConnected(Bundle connectionHint) {}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
	
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						
						int errorCode = result.getErrorCode();	
						// The request code 0 is passed as is. An error with no resolution has no dialog.
						Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, SettingsActivity.this, 0);
						if (errorDialog != null)
							errorDialog.show();
					}
				}).build();
				g.connect();
	}
}
