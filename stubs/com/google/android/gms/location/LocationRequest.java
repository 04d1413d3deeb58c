/*
 * Plain stand-in for com.google.android.gms.location.LocationRequest (Google Play services
 * location). Only the interval is used, as the minimum time between platform location updates.
 */
package com.google.android.gms.location;

public class LocationRequest {

	/**
	 * One hour, the real class's default.
	 */
	private long interval = 60 * 60 * 1000;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/**
	 * The platform LocationManager has no fastest interval, so this is not kept.
	 */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
