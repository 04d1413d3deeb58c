/*
 * Plain stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * location). Instead of the fused provider of the Google Play services app, which these machines
 * lack, it hands the fixes of the platform LocationManager's enabled providers to the listener, on
 * the given looper or the calling thread's. As in the real API, a client that is not connected yet
 * gets an IllegalStateException.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	/**
	 * Asking again with the same listener replaces its earlier request, as in the real API.
	 */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			throw new IllegalStateException("The calling thread has no Looper.");
		}
		requestLocationUpdates(client, request, listener, looper);
	}

	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener, Looper looper) {
		LocationManager locationManager = getLocationManager(client);
		removeLocationUpdates(client, listener);

		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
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
		};
		for (String provider : locationManager.getProviders(true)) {
			// The passive provider only repeats the fixes of the others.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, looper);
			}
		}
		listeners.put(listener, platformListener);
	}

	public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		checkConnected(client);
		android.location.LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			getLocationManager(client).removeUpdates(platformListener);
		}
	}

	private void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	private LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
