/*
 * Plain stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services).
 * The real client binds to the Google Play services app, which these machines lack; this one is
 * connected as soon as connect() is called and never fails.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	private Context context;
	private ConnectionCallbacks connectionCallbacks;

	private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Calls onConnected at once, on the calling thread.
	 */
	public void connect() {
		if (connectionCallbacks != null) {
			connectionCallbacks.onConnected(null);
		}
	}

	public Context getContext() {
		return context;
	}

	public static final class Builder {
		private Context context;
		private ConnectionCallbacks connectionCallbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
			this.connectionCallbacks = connectionCallbacks;
			return this;
		}

		/**
		 * The connection never fails, so the listener is not kept.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, connectionCallbacks);
		}
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
