/*
 * Drives the game's billing entry points under Robolectric. BillingStore is registered as the
 * service that answers the billing bind intent. Each test makes a call, then idles the main looper
 * so that posted setup, query and listener work runs. It then checks the calls ShadowTapRising
 * recorded and the latest alert dialog.
 */
package com.elnetia.taprising;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.elnetia.util.IabHelper;
import com.elnetia.util.IabResult;
import com.elnetia.util.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying game items through IabHelper and the store's stand-in, BillingStore. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String SKU = "com.elnetia.taprising.0.0";
	/**
	 * Holds just the two fields Purchase reads. The final consume check uses token-1.
	 */
	static final String OWNED = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\"}";
	TapRising activity;
	BillingStore store;
	/**
	 * A static list shared through ShadowTapRising. It is cleared in start so each test sees only
	 * its own calls.
	 */
	List<String> calls = ShadowTapRising.calls;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TapRising.class).setup().get();
		store = new BillingStore(activity);
		store.addProduct(SKU, "$0.99");
		// Runs whatever the activity posted while starting, before the record is cleared.
		idle();
		calls.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void bindStore() {
		// Must match the intent IabHelper.startSetup binds. A test that skips this, like
		// noStoreFails, gets a failed bind and a setup error.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "BillingService"), store);
	}

	/**
	 * idle runs any work the call posted to the main looper, including the listeners it queues.
	 */
	void purchaseStart(int type, int subType) {
		TapRising.JavaPurchasedStart(type, subType);
		idle();
	}

	/**
	 * A failure reaches the game as PurchasedFunc(-1) and shows an alert whose message starts with
	 * the given text.
	 */
	void assertFailed(String alert) {
		assertEquals(asList("PurchasedFunc(-1)"), calls);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(alert));
	}

	@Test
	public void priceOfAListedItemReachesTheGame() {
		bindStore();
		// With SKU listed at $0.99, starting (0, 0) gives the game that price at index 0.
		purchaseStart(0, 0);
		assertEquals(asList("SetPriceFunc(0,$0.99)"), calls);
	}

	@Test
	public void unlistedItemFails() {
		bindStore();
		// (1, 2) leads to an item the store does not list, so the price lookup fails.
		purchaseStart(1, 2);
		assertFailed("Error: Problem get price of in app item");
	}

	@Test
	public void noStoreFails() {
		purchaseStart(0, 0);
		assertFailed("Error: Problem setting up in-app billing");
	}

	@Test
	public void buyItem() throws Exception {
		bindStore();
		purchaseStart(0, 0);
		calls.clear();
		TapRising.JavaSelectItemFunc(0);
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// The purchase screen was launched with 10001, so the results below are sent with that
		// same code for handleActivityResult to accept them.
		assertEquals(10001, request.requestCode);
		request.send();
		assertEquals(SKU, shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
		// Cancel is checked first, so the bad-response code that null data would give is never
		// reported.
		activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		idle();
		assertFailed("Error: Error purchasing: IabResult: User canceled.");

		// the store's answer is refused unless its signature verifies against the game's key
		calls.clear();
		// A well-formed OK answer whose signature does not verify under the game's key is refused.
		TapRising.JavaSelectItemFunc(0);
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", OWNED)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		activity.onActivityResult(10001, Activity.RESULT_OK, answer);
		idle();
		assertFailed("Error: Error purchasing: IabResult: Signature verification failed.");

		// from behind the signature check: a purchase the store holds is consumed
		store.addPurchase(OWNED, "c2lnbmF0dXJl");
		calls.clear();
		// Calls the activity's purchase listener directly with a successful purchase, passing the
		// signature check by, so the consume path runs.
		activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(OWNED));
		idle();
		assertEquals(asList("PurchasedFunc(0)"), calls);
		// A direct consume of token-1 after the flow is expected to answer 8 rather than 0, so the
		// activity has already consumed it.
		assertEquals(8, store.consumePurchase(3, activity.getPackageName(), "token-1"));
	}

	@Test
	public void signatureVerifiesOnlyUnalteredDataUnderItsKey() throws Exception {
		// Signs OWNED with a freshly made RSA key, so verifyPurchase is checked against real
		// signatures. It must pass for the exact data, fail when the token is altered, and fail
		// when the key string is not a usable key, which its catch turns into false.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(OWNED.getBytes("UTF-8"));
		// This standard encoding has no line breaks, and android.util.Base64 DEFAULT decoding
		// accepts it.
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		assertTrue(IabHelper.verifyPurchase(key, OWNED, signature));
		assertFalse(IabHelper.verifyPurchase(key, OWNED.replace("token-1", "token-2"), signature));
		assertFalse(IabHelper.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", OWNED, signature));
	}
}
