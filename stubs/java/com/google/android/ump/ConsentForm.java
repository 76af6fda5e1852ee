package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's form: showing it records consent as obtained, then the dismissed
 * listener is called on the main looper.
 */
public final class ConsentForm
{
	public interface OnConsentFormDismissedListener
	{
		void onConsentFormDismissed(FormError formError);
	}

	public void show(Activity activity, final OnConsentFormDismissedListener listener)
	{
		UserMessagingPlatform.getConsentInformation(activity).recordObtained();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				listener.onConsentFormDismissed(null);
			}
		});
	}
}
