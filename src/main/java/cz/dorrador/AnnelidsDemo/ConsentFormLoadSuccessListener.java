/*
 * Takes a loaded consent form, stores it on the activity and updates the GDPR consent. While
 * consent is still REQUIRED, it shows the form, and dismissing the form loads it again, which
 * comes back here. Any other status marks consent on the banner helper and starts MobileAds
 * initialization once per activity.
 */
package cz.dorrador.AnnelidsDemo;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/** Will show the consent form if required by the current extended consent status, otherwise initializes the ads */
public final class ConsentFormLoadSuccessListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener
{
	public final AnnelidsActivity activity;

	@Override
	public final void onConsentFormLoadSuccess(final ConsentForm consentForm)
	{
		activity.consentForm = consentForm;
		AnnelidsActivity.updateGdprConsent(activity);
		if(activity.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
		{
			// No form is shown on a finishing activity, and nothing else happens on this path.
			if((!activity.isFinishing()) && (activity.consentForm != null))
				activity.consentForm.show(activity, new ConsentFormDismissedListener(activity));
		}
		else
		{
			AdBannerHelper adManager = activity.adManager;
			synchronized(adManager)
			{
				adManager.consentGiven = true;
				adManager.refresh();
			}
			// The flag is set before initialize, so a later pass through here with consent already
			// settled does not initialize a second time.
			if(!activity.adsInitialized)
			{
				activity.adsInitialized = true;
				MobileAds.initialize(activity, new AdsInitializationListener(activity));
			}
		}
	}

	public ConsentFormLoadSuccessListener(AnnelidsActivity activity)
	{
		this.activity = activity;
	}
}
