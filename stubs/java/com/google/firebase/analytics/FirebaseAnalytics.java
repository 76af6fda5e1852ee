package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Stand-in for Firebase Analytics, which needs the maker's Firebase project and Google's servers:
 * each call is written to the Android log (tag "FirebaseAnalytics"); events are dropped while
 * collection is off.
 */
public final class FirebaseAnalytics
{
	public static final class Event
	{
		public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
		public static final String LEVEL_END = "level_end";
		public static final String LEVEL_START = "level_start";
		public static final String SCREEN_VIEW = "screen_view";
		public static final String SELECT_CONTENT = "select_content";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
		public static final String TUTORIAL_BEGIN = "tutorial_begin";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
	}

	public static final class Param
	{
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String LEVEL_NAME = "level_name";
		public static final String SCREEN_CLASS = "screen_class";
		public static final String SCREEN_NAME = "screen_name";
		public static final String SUCCESS = "success";
		public static final String VALUE = "value";
	}

	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;
	private boolean collectionEnabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if(instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	/** Logs "logEvent name key=value ..." with the parameters in key order. */
	public void logEvent(String name, Bundle params)
	{
		if(!collectionEnabled)
			return;
		StringBuilder line = new StringBuilder("logEvent ").append(name);
		if(params != null)
			for(String key : new TreeSet<>(params.keySet()))
				line.append(' ').append(key).append('=').append(params.get(key));
		Log.i(TAG, line.toString());
	}

	public void setUserProperty(String name, String value)
	{
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}

	public void setAnalyticsCollectionEnabled(boolean enabled)
	{
		collectionEnabled = enabled;
		Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
	}
}
