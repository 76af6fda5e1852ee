package cz.dorrador.AnnelidsDemo;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Callback when consent dialog is dismissed (user has interacted with its UI), obtains extended consent status (consent may have changed) */
public final class ConsentFormDismissedListener implements ConsentForm.OnConsentFormDismissedListener
{
	public final AnnelidsActivity activity;

	@Override
	public final void onConsentFormDismissed(FormError formError)
	{
		// Reloads the form so the load listener rereads the status and shows the form again while
		// consent is still required. formError is ignored.
		UserMessagingPlatform.loadConsentForm(activity, new ConsentFormLoadSuccessListener(activity), new ConsentFormLoadFailureListener());
	}

	public ConsentFormDismissedListener(AnnelidsActivity activity)
	{
		this.activity = activity;
	}
}
