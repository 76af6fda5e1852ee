package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the billing client's Purchase: a purchase's JSON as the store signed it, and the
 * signature. Its fields are read from the JSON ("productIds" or "productId", "purchaseToken",
 * "acknowledged", and "purchaseState" with 0 purchased and 2 pending as the store numbers them).
 */
public final class Purchase
{
	public static final class PurchaseState
	{
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		json = new JSONObject(jsonPurchaseInfo);
	}

	public ArrayList<String> getSkus()
	{
		ArrayList<String> skus = new ArrayList<>();
		JSONArray ids = json.optJSONArray("productIds");
		if(ids == null)
			skus.add(json.optString("productId"));
		else
			for(int i = 0; i < ids.length(); i++)
				skus.add(ids.optString(i));
		return skus;
	}

	public int getPurchaseState()
	{
		switch(json.optInt("purchaseState", -1))
		{
			case 0:
				return PurchaseState.PURCHASED;
			case 2:
				return PurchaseState.PENDING;
		}
		return PurchaseState.UNSPECIFIED_STATE;
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged()
	{
		return json.optBoolean("acknowledged");
	}
}
