package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdSize: a banner's width and height in dp, -1 for the full width. */
public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	public final int width, height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
