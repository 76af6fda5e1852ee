package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view (the ads service can't be had here): a plain solid view
 * whose load answers on the main looper with a blank ad.
 */
public final class AdView extends View
{
	private AdListener adListener;
	private String adUnitId;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		setMinimumHeight((int)(adSize.height * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				if(adListener != null && adUnitId != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void destroy()
	{
		adListener = null;
	}
}
