/*
 * Stand-in for the Vungle SDK (an ad network, not rebuilt): after init it has an ad playable;
 * playAd() plays it through. Only setAdPlayable, a test's own call, takes the ad away or
 * gives it back.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener[] listeners = {};
	private boolean playable;
	public boolean paused;

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		playable = true;
		return true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		if (!playable) {
			for (EventListener l : listeners) l.onAdUnavailable("No ad playable");
			return;
		}
		for (EventListener l : listeners) l.onAdStart();
		for (EventListener l : listeners) l.onVideoView(true, 30000, 30000);
		for (EventListener l : listeners) l.onAdEnd(false);
	}

	public void setAdPlayable(boolean isAdPlayable) {
		playable = isAdPlayable;
		for (EventListener l : listeners) l.onAdPlayableChanged(isAdPlayable);
	}
}
