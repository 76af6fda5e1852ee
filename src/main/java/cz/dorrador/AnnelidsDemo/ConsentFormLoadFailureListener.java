package cz.dorrador.AnnelidsDemo;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Ignores a failure to load the consent form */
public final class ConsentFormLoadFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener
{
	/**
	 * This path neither sets consentGiven nor initializes ads.
	 */
	@Override
	public final void onConsentFormLoadFailure(FormError formError)
	{
	}
}
