/* Stand-in for the AdColony SDK's video ad: show() plays the zone's video through when one is available. */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		if (AdColony.isAvailable(zoneId)) {
			listener.onAdColonyAdStarted(this);
			shown = true;
		}
		listener.onAdColonyAdAttemptFinished(this);
	}
}
