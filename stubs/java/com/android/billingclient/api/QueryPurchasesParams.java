package com.android.billingclient.api;

/** Stand-in for the billing client's QueryPurchasesParams: the product type asked for (the stand-in owns none of any). */
public final class QueryPurchasesParams
{
	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		public Builder setProductType(String productType)
		{
			return this;
		}

		public QueryPurchasesParams build()
		{
			return new QueryPurchasesParams();
		}
	}
}
