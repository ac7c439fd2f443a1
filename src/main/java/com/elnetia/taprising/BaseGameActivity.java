/*
 * Ties a Play Games client's connection to the activity's lifecycle and reports each connection
 * outcome to the subclass. The client is built in onCreate, connected in onStart and disconnected
 * in onStop. Success and failure go to the two abstract sign-in hooks.
 */
package com.elnetia.taprising;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Keeps the Play Games client: signs in when the activity starts and out when it stops. */
public abstract class BaseGameActivity extends Cocos2dxActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Built in onCreate. Every other method here dereferences it, so onCreate must run first.
	 */
	private GoogleApiClient mClient;

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is passed as both the connection listener and the failure listener, so
		// onConnected and onConnectionFailed below receive the outcome of every connect.
		mClient = new GoogleApiClient.Builder(this, this, this).addApi(Games.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	/**
	 * Only disconnects the client. A later beginUserInitiatedSignIn, or the next onStart, connects
	 * it again.
	 */
	public void signOut() {
		mClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		onSignInFailed();
	}
}
