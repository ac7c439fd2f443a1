package com.elnetia.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A store product's details, as the billing service gives them in JSON. */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
