/*
 * Stand-in for the AdColony SDK (an ad network, not rebuilt): after configure each zone has an
 * ad, told to the availability listeners. Only setAdAvailable, a test's own call, takes the ads
 * away or gives them back.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	public static Activity activity;
	private static List<String> zones = new ArrayList<String>();
	private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static boolean available;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.activity = activity;
		zones = Arrays.asList(zoneIds);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setAdAvailable(true);
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		listeners.add(listener);
	}

	public static void pause() {
		activity = null;
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
	}

	static boolean isAvailable(String zoneId) {
		return available && zones.contains(zoneId);
	}

	public static void setAdAvailable(boolean adAvailable) {
		available = adAvailable;
		for (String zone : zones) {
			for (AdColonyAdAvailabilityListener l : listeners) l.onAdColonyAdAvailabilityChange(adAvailable, zone);
		}
	}
}
