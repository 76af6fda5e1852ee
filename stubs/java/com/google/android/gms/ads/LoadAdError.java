package com.google.android.gms.ads;

/** Stand-in for the ads SDK's LoadAdError: why an ad load failed. */
public final class LoadAdError extends AdError
{
	public LoadAdError(int code, String message, String domain)
	{
		super(code, message, domain);
	}
}
