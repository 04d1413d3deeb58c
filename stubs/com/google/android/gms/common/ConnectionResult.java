/*
 * Plain stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the
 * error code of a failed connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	private int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
