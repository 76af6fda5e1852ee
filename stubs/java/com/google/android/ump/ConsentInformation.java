package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's ConsentInformation (the consent service can't be had here).
 * Consent is REQUIRED until a consent form has been shown, OBTAINED after; the app's storage keeps
 * it. Updates answer on the main looper.
 */
public final class ConsentInformation
{
	public static final class ConsentStatus
	{
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener
	{
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener
	{
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private final SharedPreferences preferences;

	ConsentInformation(Context context)
	{
		preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
	}

	public int getConsentStatus()
	{
		return preferences.getInt("status", ConsentStatus.REQUIRED);
	}

	void recordObtained()
	{
		preferences.edit().putInt("status", ConsentStatus.OBTAINED).commit();
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
		final OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				successListener.onConsentInfoUpdateSuccess();
			}
		});
	}
}
