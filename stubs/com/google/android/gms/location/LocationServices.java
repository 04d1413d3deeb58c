/*
 * Plain stand-in for com.google.android.gms.location.LocationServices (Google Play services
 * location): the location API to add to a GoogleApiClient and its FusedLocationProviderApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
