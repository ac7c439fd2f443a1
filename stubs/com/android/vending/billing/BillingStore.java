/*
 * Stand-in for the Play Store's in-app billing service (a store, not rebuilt): keeps a product
 * list (SKU, price) that a test or run adds to, and the purchases owned, which only a test's own
 * addPurchase sets: unpaid by default. It answers each call from that state.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers billing calls from in-memory product prices and owned purchases, where getBuyIntent
 * refuses unknown or owned SKUs and consumePurchase drops a purchase by its token.
 */
public class BillingStore extends IInAppBillingService.Stub {
	static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> prices = new LinkedHashMap<String, String>();
	/** Owned purchases by SKU: { purchase data, signature, token }. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public BillingStore(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/** A test's own call: the player owns the purchase that purchaseData (productId, purchaseToken) describes. */
	public void addPurchase(String purchaseData, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		owned.put(o.getString("productId"), new String[] {purchaseData, signature, o.getString("purchaseToken")});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only the inapp type counts as supported here, while the Play Store can also report
		// support for subs.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (!prices.containsKey(sku)) continue;
			try {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle b = response(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!prices.containsKey(sku)) return response(ITEM_UNAVAILABLE);
		if (owned.containsKey(sku)) return response(ITEM_ALREADY_OWNED);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("packageName", packageName);
		Bundle b = response(OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Ignores type and continuationToken and returns every owned purchase in one answer, never
		// setting INAPP_CONTINUATION_TOKEN as the Play Store does when it pages results.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue()[0]);
			signatures.add(e.getValue()[1]);
		}
		Bundle b = response(OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> e : owned.entrySet()) {
			if (purchaseToken.equals(e.getValue()[2])) {
				owned.remove(e.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
