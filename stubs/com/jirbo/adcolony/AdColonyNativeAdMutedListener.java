/* Stand-in for the AdColony SDK's AdColonyNativeAdMutedListener interface. */
package com.jirbo.adcolony;

public interface AdColonyNativeAdMutedListener {
	void onAdColonyNativeAdMuted(AdColonyNativeAdView ad, boolean muted);
}
