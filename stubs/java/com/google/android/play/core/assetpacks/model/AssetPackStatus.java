package com.google.android.play.core.assetpacks.model;

/** Stand-in for Play asset delivery's pack status numbers. */
public final class AssetPackStatus
{
	public static final int COMPLETED = 4;
	public static final int FAILED = 5;
	public static final int CANCELED = 6;
}
