package com.google.android.play.core.assetpacks;

/** Stand-in for Play asset delivery's location of one asset: its file's path. */
public final class AssetLocation
{
	private final String path;

	AssetLocation(String path)
	{
		this.path = path;
	}

	public String path()
	{
		return path;
	}
}
