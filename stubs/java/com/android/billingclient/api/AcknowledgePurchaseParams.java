package com.android.billingclient.api;

/** Stand-in for the billing client's AcknowledgePurchaseParams: the purchase to acknowledge (the stand-in acknowledges any). */
public final class AcknowledgePurchaseParams
{
	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		public Builder setPurchaseToken(String purchaseToken)
		{
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			return new AcknowledgePurchaseParams();
		}
	}
}
