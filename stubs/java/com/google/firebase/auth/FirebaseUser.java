package com.google.firebase.auth;

/** Stand-in for Firebase Auth's user: an account's e-mail, display name and id. */
public final class FirebaseUser
{
	private final String email;
	private final String uid;

	FirebaseUser(String email, String uid)
	{
		this.email = email;
		this.uid = uid;
	}

	/** New accounts have no display name. */
	public String getDisplayName()
	{
		return null;
	}

	public String getEmail()
	{
		return email;
	}

	public String getUid()
	{
		return uid;
	}
}
