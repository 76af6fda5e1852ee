package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing client's SkuDetailsParams: the product type and ids asked for. */
public final class SkuDetailsParams
{
	String type;
	List<String> skus;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setType(String type)
		{
			params.type = type;
			return this;
		}

		public Builder setSkusList(List<String> skus)
		{
			params.skus = skus;
			return this;
		}

		public SkuDetailsParams build()
		{
			return params;
		}
	}
}
