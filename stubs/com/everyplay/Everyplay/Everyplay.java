/*
 * Stand-in for the Everyplay SDK (gameplay recording and its community, not rebuilt):
 * this device is supported and can record; recording state is kept and reported to the listener.
 * Only setInitOk, a test's own call, makes initEveryplay fail.
 */
package com.everyplay.Everyplay;

import android.app.Activity;

public class Everyplay {
	public static String clientId, clientSecret, redirectURI;
	private static IEveryplayListener listener;
	private static boolean recording, hasRecording, initOk = true;
	private static int thumbnails;

	public static void setDisableSingleCoreDevices(int disable) {
		// this device is not single-core: nothing to disable
	}

	public static boolean isSupported() {
		return true;
	}

	public static boolean isRecordingSupported() {
		return true;
	}

	public static void configureEveryplay(String id, String secret, String uri) {
		clientId = id;
		clientSecret = secret;
		redirectURI = uri;
	}

	public static boolean initEveryplay(IEveryplayListener everyplayListener, Activity activity) {
		listener = everyplayListener;
		return initOk;
	}

	public static void setInitOk(boolean ok) {
		initOk = ok;
	}

	public static void startRecording() {
		if (recording) return;
		recording = true;
		listener.onEveryplayRecordingStarted();
	}

	public static void stopRecording() {
		if (!recording) return;
		recording = false;
		hasRecording = true;
		listener.onEveryplayRecordingStopped();
	}

	public static boolean isRecording() {
		return recording;
	}

	public static void takeThumbnail() {
		if (recording) listener.onEveryplayThumbnailReadyAtTextureId(++thumbnails, 0);
	}

	public static void playLastRecording() {
		if (hasRecording) listener.onEveryplayShown();
	}

	public static void showEveryplay() {
		listener.onEveryplayShown();
	}
}
