/*
 * A Robolectric shadow that replaces TapRising's listed methods with recorders. Each call appends
 * its name, plus its arguments for PurchasedFunc and SetPriceFunc, to one static list. Tests read
 * that list to see what reached the game. Nothing here resets it, so each test clears it itself.
 */
package com.elnetia.taprising;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stands for the native game (libcocos2dcpp): records each call that reaches it, with its arguments. */
@Implements(TapRising.class)
public class ShadowTapRising extends ShadowActivity {
	/**
	 * Being static, it outlives every activity and test. Both test classes clear it after setup.
	 */
	public static final List<String> calls = new ArrayList<>();

	/**
	 * Tests compare exact strings such as PurchasedFunc(-1), so this format must stay as it is.
	 */
	@Implementation protected void PurchasedFunc(int purchasedIndex) { calls.add("PurchasedFunc(" + purchasedIndex + ")"); }
	@Implementation protected void BackKeyPushed() { calls.add("BackKeyPushed"); }
	@Implementation protected void SetPriceFunc(int index, String price) { calls.add("SetPriceFunc(" + index + "," + price + ")"); }
	@Implementation protected void ResumeCocos2dx() { calls.add("ResumeCocos2dx"); }
	@Implementation protected void PauseCocos2dx() { calls.add("PauseCocos2dx"); }
	@Implementation protected void ADEnable() { calls.add("ADEnable"); }
	@Implementation protected void ADWatchFinish() { calls.add("ADWatchFinish"); }
	@Implementation protected void ADWatchFailed() { calls.add("ADWatchFailed"); }
	@Implementation protected void EveryPlaySupport() { calls.add("EveryPlaySupport"); }
	@Implementation protected void EveryPlayRecordSupport() { calls.add("EveryPlayRecordSupport"); }
}
