package com.android.billingclient.api;

/** Stand-in for the billing client's ConsumeResponseListener. */
public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
