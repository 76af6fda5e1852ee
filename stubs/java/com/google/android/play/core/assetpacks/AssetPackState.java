package com.google.android.play.core.assetpacks;

/** Stand-in for Play asset delivery's pack state: the pack's status (AssetPackStatus). */
public final class AssetPackState
{
	private final int status;

	AssetPackState(int status)
	{
		this.status = status;
	}

	public int status()
	{
		return status;
	}
}
