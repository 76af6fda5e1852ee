package cz.dorrador.AnnelidsDemo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles a task result by kind: 0 is sign up, 1 is sign in, and any other value is password
 * reset.
 */
public final class TaskCompleteListener implements OnCompleteListener
{
	public final AnnelidsAuth auth;
	public final int kind;

	public TaskCompleteListener(AnnelidsAuth auth, int kind)
	{
		this.kind = kind;
		this.auth = auth;
	}

	@Override
	public final void onComplete(Task task)
	{
		switch(kind)
		{
			// Sign up and sign in are handled alike: success signs in, and failure reports
			// onAuthStateChanged(1).
			case 0: // Sign up
				if(task.isSuccessful())
					auth.onSignedIn();
				else
				{
					auth.reportError(task.getException());
					Annelids.onAuthStateChanged(1);
				}
				break;

			case 1: // Sign in
				if(task.isSuccessful())
					auth.onSignedIn();
				else
				{
					auth.reportError(task.getException());
					Annelids.onAuthStateChanged(1);
				}
				break;

			default: // Password reset
				if(task.isSuccessful())
					Annelids.onAuthPasswordResetEmailSent();
				else
				{
					auth.reportError(task.getException());
					Annelids.onAuthPasswordResetFailure();
				}
				break;
		}
	}
}
