package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdSize: a banner's height in dp (the banner takes the full width). */
public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize(50);

	public final int height;

	private AdSize(int height)
	{
		this.height = height;
	}
}
