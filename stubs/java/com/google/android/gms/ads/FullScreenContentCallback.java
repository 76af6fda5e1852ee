package com.google.android.gms.ads;

/** Stand-in for the ads SDK's FullScreenContentCallback: a full-screen ad's events. */
public abstract class FullScreenContentCallback
{
	public void onAdShowedFullScreenContent()
	{
	}

	public void onAdFailedToShowFullScreenContent(AdError adError)
	{
	}

	public void onAdDismissedFullScreenContent()
	{
	}

	public void onAdImpression()
	{
	}

	public void onAdClicked()
	{
	}
}
