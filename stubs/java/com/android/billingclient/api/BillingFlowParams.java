package com.android.billingclient.api;

/** Stand-in for the billing client's BillingFlowParams: the item to buy (the stand-in's flow ends unpaid for any). */
public final class BillingFlowParams
{
	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		public Builder setSkuDetails(SkuDetails skuDetails)
		{
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams();
		}
	}
}
