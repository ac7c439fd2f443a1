/*
 * Wraps the Play Store's in-app billing service for "inapp" items. startSetup binds the service,
 * and its connection callback stores the binder in mService. The query, purchase and consume calls
 * all use mService, so they need setup to have connected first. Queries and consumes run as tasks
 * posted to the main looper. A purchase is split in two: launchPurchaseFlow records the request
 * code and listener, and handleActivityResult later matches, clears and answers them after
 * checking the signature with verifyPurchase. dispose unbinds the service and drops that state.
 */
package com.elnetia.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the Play Store's in-app billing service (version 3) for one kind of item: "inapp".
 * Every listener is called on the UI thread after the call that takes it has returned.
 */
public class IabHelper {
	/**
	 * 0 is the service's success code, and IabResult.isSuccess compares against it.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes mark failures found on this side of the service call, apart from the
	 * codes the service itself returns.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * This is the Bundle and Intent extra key under which the service puts its response code.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so posted queries, consumes and failure callbacks run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set when the service connects, and cleared on disconnect or dispose. The query, purchase and
	 * consume methods call it directly, so they need a completed setup.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * These two fields hold the one pending purchase flow. handleActivityResult accepts a result
	 * only while the listener is set and the code matches, then clears the listener so that each
	 * answer is taken once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/** Binds the billing service and checks that it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The connection callbacks arrive after bindService returns. On a successful bind, the
		// setup listener is therefore called from onServiceConnected, not from inside startSetup.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, mService is null until the service connects again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface yields null for a null binder. That case is reported the same way as
				// a failed bind.
				if (mService == null) {
					listener.onIabSetupFinished(unavailable());
					return;
				}
				try {
					// Asks whether API version 3 supports "inapp" items for this package. The raw
					// answer becomes the result code, so any non-zero answer makes setup a
					// failure.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// bindService returns false when it cannot bind. The connection is then dropped so that
		// dispose won't unbind it, and the failure is posted so the listener still runs after
		// startSetup returns.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(unavailable());
				}
			});
		}
	}

	private static IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	/** Reads the purchases owned and, if asked, the details of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Both queries run inside this posted task, so the binder calls happen on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					// Details are fetched only when they were asked for and the purchase query
					// succeeded. Otherwise the first result stands.
					result = queryPurchases(inv);
					if (result.isSuccess() && querySkuDetails) result = querySkuDetails(moreSkus, inv);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// The listener always gets inv, even on failure. It may then be empty or partly
				// filled.
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// The null continuation token asks for the first page of owned purchases. No further pages
		// are requested.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
		// The two lists are parallel: signature i belongs to purchase data i.
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < data.size(); i++) {
			// A purchase whose signature fails is logged and left out of the inventory, and the
			// overall result is still success.
			if (verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
				inv.addPurchase(new Purchase(data.get(i)));
			} else {
				Log.w(TAG, "Purchase signature verification FAILED, purchase refused: " + data.get(i));
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(List<String> skus, Inventory inv) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Copied into an ArrayList because putStringArrayList takes that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");
		// Inventory keys each entry by its productId, so a later duplicate replaces an earlier
		// one.
		for (String json : details.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Starts the store's purchase screen for sku; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult failure;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt(RESPONSE_CODE);
			// Only on success are the request code and listener stored, just before the store's
			// screen starts. The answer comes back through the activity's onActivityResult, which
			// has to pass it on to handleActivityResult.
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The empty Intent adds no fill-in data, and the three zeros give no flag mask, no
				// flag values and no extra flags.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// With the listener cleared, a later activity result carrying the same code is ignored
		// after a failed launch.
		mPurchaseListener = null;
		final IabResult result = failure;
		// The failure is posted so the listener runs after this method returns, with a null
		// purchase.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/** Reads the purchase out of the purchase screen's result; false if the result is not ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false, leaving the result to the caller, when no flow is pending or the code
		// belongs to another request.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as 0. With no data at all, the code is -1002.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		// The checks run in a fixed order: cancel, then a non-OK result or response, then the
		// signature, then parsing. Because cancel comes first, RESULT_CANCELED with null data
		// still reports -1005, not -1002.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// If resultCode is not OK but the response is 0, -1006 is reported so the result does
			// not read as success.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item.");
		} else if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		} else {
			try {
				purchase = new Purchase(purchaseData);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		// This listener is called directly, before handleActivityResult returns true.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes an owned purchase by its token, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase is consumed by its token, and the service's code is passed
					// through unchanged. For example, 0 gives a success result that names the sku.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				// Called on success and on failure alike, with the same Purchase object.
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Unbinds the billing service. */
	public void dispose() {
		// Unbinds only if a bind succeeded. Afterwards mService is null, so the helper needs a new
		// startSetup before any further use.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** True only when signature is signedData's SHA1withRSA signature under the X.509 public key base64PublicKey. */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Null data or a null signature is refused before any key work.
		if (signedData == null || signature == null) return false;
		try {
			// The key is Base64-decoded X.509 bytes. Any decoding, key or signature exception
			// falls into the catch and counts as not verified.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			// The exact UTF-8 bytes of the JSON string are checked, so changing even one character
			// makes verification fail.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
