package com.android.billingclient.api;

/** Stand-in for the billing client's AcknowledgePurchaseResponseListener. */
public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
