package in.co.lanvelio.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import in.co.lanvelio.R;

/**
 * Reads the device's last known location once, at construction: network first, then GPS.
 */
public class EnrollStoreGPS implements LocationListener {

	Context context;
	private boolean canGetLocation = false;
	private Location location;

	public EnrollStoreGPS(Context context) {
		this.context = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		canGetLocation = networkEnabled || gpsEnabled;

		if (networkEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null && gpsEnabled) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// With nothing known yet, one fresh fix is asked for, so the next try has a last known
		// location to read. Until then the getters return 0.0.
		if (canGetLocation && location == null) {
			locationManager.requestSingleUpdate(networkEnabled ? LocationManager.NETWORK_PROVIDER
					: LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
		}
	}

	/**
	 * True when the network or the GPS provider is enabled.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

	/**
	 * Offers to open the location settings, so the user can turn a provider on.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.location_off)
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
