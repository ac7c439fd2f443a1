/*
 * Parses one purchase's JSON into its product id and token. The raw string is kept for toString,
 * and consumeAsync sends the token back.
 */
package com.elnetia.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the billing service's signed purchase data. */
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// optString does not throw on a missing key, so only JSON that fails to parse throws.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = json;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
