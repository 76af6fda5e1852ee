package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdRequest: a plain request, built by its Builder. */
public final class AdRequest
{
	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
