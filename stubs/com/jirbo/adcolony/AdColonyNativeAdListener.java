/* Stand-in for the AdColony SDK's AdColonyNativeAdListener interface. */
package com.jirbo.adcolony;

public interface AdColonyNativeAdListener {
	void onAdColonyNativeAdStarted(boolean expanded, AdColonyNativeAdView ad);

	void onAdColonyNativeAdFinished(boolean expanded, AdColonyNativeAdView ad);
}
