package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Stand-in for the ads SDK's rewarded ad: a load gives a blank ad (AdLoadCallback). */
public final class RewardedAd
{
	private FullScreenContentCallback fullScreenContentCallback;

	public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback)
	{
		callback.answer(adUnitId, new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		fullScreenContentCallback = callback;
	}

	public FullScreenContentCallback getFullScreenContentCallback()
	{
		return fullScreenContentCallback;
	}
}
