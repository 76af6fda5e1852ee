package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (not served, and it needs Google's servers): accounts are kept in
 * memory. A sign up adds an account and signs it in, a sign in checks the password, a password
 * reset needs a known e-mail. An empty field, an unknown e-mail, a wrong password or an e-mail
 * already taken fails the returned Task with an exception that says which.
 */
public final class FirebaseAuth
{
	private static FirebaseAuth instance;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, FirebaseUser> users = new HashMap<>();
	private FirebaseUser currentUser;

	public static synchronized FirebaseAuth getInstance()
	{
		if(instance == null)
			instance = new FirebaseAuth();
		return instance;
	}

	public synchronized FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	private static Exception missing(String email, String password)
	{
		if(email == null || email.isEmpty())
			return new IllegalArgumentException("The e-mail address is empty.");
		if(password == null || password.isEmpty())
			return new IllegalArgumentException("The password is empty.");
		return null;
	}

	public synchronized Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password)
	{
		Exception error = missing(email, password);
		if(error == null && users.containsKey(email))
			error = new IllegalStateException("The e-mail address is already in use by another account.");
		if(error != null)
			return Tasks.forException(error);
		passwords.put(email, password);
		users.put(email, new FirebaseUser(email, UUID.randomUUID().toString()));
		currentUser = users.get(email);
		return Tasks.forResult(currentUser);
	}

	public synchronized Task<FirebaseUser> signInWithEmailAndPassword(String email, String password)
	{
		Exception error = missing(email, password);
		if(error == null && !users.containsKey(email))
			error = new IllegalArgumentException("There is no account with this e-mail address.");
		if(error == null && !passwords.get(email).equals(password))
			error = new IllegalArgumentException("The password is wrong.");
		if(error != null)
			return Tasks.forException(error);
		currentUser = users.get(email);
		return Tasks.forResult(currentUser);
	}

	public synchronized Task<Void> sendPasswordResetEmail(String email)
	{
		if(email == null || email.isEmpty())
			return Tasks.forException(new IllegalArgumentException("The e-mail address is empty."));
		if(!users.containsKey(email))
			return Tasks.forException(new IllegalArgumentException("There is no account with this e-mail address."));
		return Tasks.forResult(null);
	}

	public synchronized void signOut()
	{
		currentUser = null;
	}
}
