package com.android.billingclient.api;

/** Stand-in for the billing client's QueryPurchasesParams: the product type asked for. */
public final class QueryPurchasesParams
{
	String productType;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final QueryPurchasesParams params = new QueryPurchasesParams();

		public Builder setProductType(String productType)
		{
			params.productType = productType;
			return this;
		}

		public QueryPurchasesParams build()
		{
			return params;
		}
	}
}
