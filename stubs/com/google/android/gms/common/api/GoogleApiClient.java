/*
 * Stand-in for Google Play services' GoogleApiClient and its sign-in service (not rebuilt):
 * connect() signs the player in and tells the callbacks on the main thread after the call
 * returns; disconnect() signs out.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
			client.callbacks = callbacks;
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Set<Api> apis = new HashSet<Api>();
	private ConnectionCallbacks callbacks;
	private boolean connected;

	public void connect() {
		if (connected) return;
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected) callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean hasConnectedApi(Api api) {
		return connected && apis.contains(api);
	}
}
