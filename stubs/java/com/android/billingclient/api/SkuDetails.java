package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the billing client's SkuDetails: an item's listing, read from its JSON. */
public final class SkuDetails
{
	private final JSONObject json;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		json = new JSONObject(jsonSkuDetails);
	}

	public String getSku()
	{
		return json.optString("productId");
	}
}
