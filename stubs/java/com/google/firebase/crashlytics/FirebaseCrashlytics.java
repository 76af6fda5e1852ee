package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics (it needs Google's servers): each call is written to the Android log. */
public final class FirebaseCrashlytics
{
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance()
	{
		return instance;
	}

	public void log(String message)
	{
		Log.i(TAG, message);
	}

	public void recordException(Throwable throwable)
	{
		Log.w(TAG, "recordException", throwable);
	}
}
