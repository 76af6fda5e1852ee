package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's load callback (the ads service can't be had here): every load
 * answers on the main looper, with the blank ad for a named ad unit and a failure for a missing
 * or empty ad unit id.
 */
public abstract class AdLoadCallback<AdT>
{
	public void onAdLoaded(AdT ad)
	{
	}

	public void onAdFailedToLoad(LoadAdError loadAdError)
	{
	}

	/** The stand-in's own: answers a load of adUnitId with ad. */
	public final void answer(final String adUnitId, final AdT ad)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				if(adUnitId == null || adUnitId.isEmpty())
					onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id", "com.google.android.gms.ads"));
				else
					onAdLoaded(ad);
			}
		});
	}
}
