package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdListener: a banner's events, each empty unless overridden. */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdClosed()
	{
	}
}
