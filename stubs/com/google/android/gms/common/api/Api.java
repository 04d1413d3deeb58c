/*
 * Plain stand-in for com.google.android.gms.common.api.Api (Google Play services). It only names
 * an API to add to a GoogleApiClient; there is nothing behind it.
 */
package com.google.android.gms.common.api;

public final class Api {
}
