/*
 * Wraps Firebase e-mail authentication and reports state numbers, the user's name and id, and
 * error messages to the native side through Annelids. Sign-in and sign-up report a state before
 * starting their request and hand its completion to a TaskCompleteListener with this object and a
 * number.
 */
package cz.dorrador.AnnelidsDemo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AnnelidsAuth
{
	public final FirebaseAuth auth;

	public final void reportError(Exception exception) {
		if (exception != null) {
			String message = exception.getLocalizedMessage();
			// Falls back to getMessage; nothing is sent when both messages are null.
			if (message == null) message = exception.getMessage();
			if (message != null) Annelids.onAuthError(message);
		}
	}

	public final void onSignedIn() {
		Annelids.onAuthStateChanged(4);
		// Assumes a user is signed in, as the constructor checks first.
		final FirebaseUser user = auth.getCurrentUser();
		String newName = user.getDisplayName();
		// An empty or missing display name falls back to the e-mail.
		if (newName == null || newName.isEmpty()) newName = user.getEmail();
		Annelids.onAuthUpdate(newName, user.getUid());
	}

	public AnnelidsAuth()
	{
		auth = FirebaseAuth.getInstance();
		if (auth.getCurrentUser() != null) {
			onSignedIn();
		}
		else {
			Annelids.onAuthStateChanged(1);
		}
	}

	/** Request a password reset e-mail for a user account. */
	public void resetPassword(String email)
	{
		auth.sendPasswordResetEmail(email).addOnCompleteListener(new TaskCompleteListener(this, 2));
	}

	/** Sign in with e-mail and password. */
	public void signIn(String email, String password) {
		Annelids.onAuthStateChanged(3);
		auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new TaskCompleteListener(this, 1));
	}

	/** Log out from the current user's session. */
	public void signOut() {
		auth.signOut();
		// Sends state 1, the same state the constructor sends when no user exists.
		Annelids.onAuthStateChanged(1);
	}

	/** Start registering as a new user. */
	public void signUp(String email, String password) {
		Annelids.onAuthStateChanged(2);
		auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new TaskCompleteListener(this, 0));
	}
}
