/* Stand-in for the AdColony SDK's native ad view: only a type in listener calls here, no ad is shown in it. */
package com.jirbo.adcolony;

public class AdColonyNativeAdView {
}
