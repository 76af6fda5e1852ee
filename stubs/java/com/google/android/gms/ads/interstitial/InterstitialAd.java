package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for the ads SDK's interstitial ad: a load gives a blank ad (AdLoadCallback). */
public final class InterstitialAd
{
	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback)
	{
		callback.answer(adUnitId, new InterstitialAd());
	}
}
