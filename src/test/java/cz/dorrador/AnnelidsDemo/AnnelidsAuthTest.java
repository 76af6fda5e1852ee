/*
 * Drives AnnelidsAuth against FirebaseAuth under Robolectric and checks the state numbers, user
 * updates and errors it reports to the engine. After each call, Engine.idle lets the pending task
 * finish before the next step.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Accounts through FirebaseAuth, with each state and error reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class AnnelidsAuthTest
{
	@Test
	public void signUpSignOutSignInAndReset()
	{
		AnnelidsAuth auth = Engine.launch().auth;
		auth.signUp("worm@example.cz", "secret");
		Engine.idle();
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		auth.signOut();
		auth.signIn("worm@example.cz", "secret");
		Engine.idle();
		auth.resetPassword("worm@example.cz");
		Engine.idle();
		// No display name: the e-mail stands for it.
		String update = "nativeAuthUpdate \"worm@example.cz\" \"" + uid + "\"";
		// Sign-up reports 2, then 4 with the user update once done; sign-out reports 1; sign-in
		// reports 3, then 4 and the update again.
		assertEquals(Arrays.asList("nativeAuthStateChanged 2", "nativeAuthStateChanged 4", update, "nativeAuthStateChanged 1",
			"nativeAuthStateChanged 3", "nativeAuthStateChanged 4", update, "nativeAuthPasswordResetEmailSent"), Engine.lines());

		ShadowLog.clear();
		// A new helper built while a user is signed in reports that user at once.
		new AnnelidsAuth();
		assertEquals(Arrays.asList("nativeAuthStateChanged 4", update), Engine.lines());
	}

	@Test
	public void failuresReportErrorAndFallBack()
	{
		AnnelidsAuth auth = Engine.launch().auth;
		// Each failed attempt reports a readable message and falls back to state 1.
		auth.signUp("", "secret");
		Engine.idle();
		auth.signIn("nobody@example.cz", "secret");
		Engine.idle();
		auth.resetPassword("nobody@example.cz");
		Engine.idle();
		auth.reportError(new Exception((String)null));
		auth.reportError(null);
		assertEquals(Arrays.asList("nativeAuthStateChanged 2", "nativeAuthError \"The e-mail address is empty.\"", "nativeAuthStateChanged 1",
			"nativeAuthStateChanged 3", "nativeAuthError \"There is no account with this e-mail address.\"", "nativeAuthStateChanged 1",
			"nativeAuthError \"There is no account with this e-mail address.\"", "nativeAuthPasswordResetFailure"), Engine.lines());
	}
}
