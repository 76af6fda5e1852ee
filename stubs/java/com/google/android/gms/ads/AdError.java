package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdError (the ads service can't be had here): a code and a message. */
public class AdError
{
	private final int code;
	private final String message;

	public AdError(int code, String message, String domain)
	{
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString()
	{
		return code + ": " + message;
	}
}
