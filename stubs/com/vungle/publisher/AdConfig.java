/* Stand-in for the Vungle SDK's ad settings. */
package com.vungle.publisher;

public class AdConfig {
	public boolean soundEnabled;

	public void setSoundEnabled(boolean isSoundEnabled) {
		soundEnabled = isSoundEnabled;
	}
}
