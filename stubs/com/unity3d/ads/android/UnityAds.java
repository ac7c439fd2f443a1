/*
 * Stand-in for the Unity Ads SDK (an ad network, not rebuilt): after init it has a video ready
 * and reports onFetchCompleted; show() plays it through. Only setAdReady, a test's own call,
 * takes the ad away or gives it back.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	public static Activity activity;
	public static String zone;
	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void init(Activity activity, String gameId, final IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.listener = listener;
		ready = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFetchCompleted();
			}
		});
	}

	public static void changeActivity(Activity activity) {
		UnityAds.activity = activity;
	}

	public static boolean canShow() {
		return listener != null;
	}

	public static boolean canShowAds() {
		return ready;
	}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	public static boolean show() {
		if (!ready) return false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted("reward", false);
		listener.onHide();
		return true;
	}

	public static void setAdReady(boolean adReady) {
		ready = adReady;
	}
}
