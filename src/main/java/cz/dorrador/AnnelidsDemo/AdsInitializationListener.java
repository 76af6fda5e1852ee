/*
 * Runs when the ads SDK finishes initializing. It builds an interstitial loader with an ad unit
 * chosen by whether the device is a television, and starts its first load. It also builds a
 * rewarded loader with a NullCallback but does not load it. Both loaders are stored on the
 * activity, and then the banner helper is told the SDK is ready.
 */
package cz.dorrador.AnnelidsDemo;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Callback that will have the ads interfaces to start working */
public final class AdsInitializationListener implements OnInitializationCompleteListener
{
	public final AnnelidsActivity activity;

	@Override
	public final void onInitializationComplete(InitializationStatus initializationStatus)
	{
		InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader();
		interstitialAdLoader.activity = activity;

		UiModeManager uiModeManager = (UiModeManager)activity.getSystemService(Context.UI_MODE_SERVICE);
		// A missing UiModeManager takes the non-television ad unit.
		if(((uiModeManager != null) && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)))
			interstitialAdLoader.adUnitId = "ca-app-pub-0000000000000000/0000000001";
		else
			interstitialAdLoader.adUnitId = "ca-app-pub-0000000000000000/0000000002";

		interstitialAdLoader.loadAd();

		RewardedAdLoader rewardedAdLoader = new RewardedAdLoader();
		rewardedAdLoader.activity = activity;
		rewardedAdLoader.callback = new NullCallback();

		activity.interstitialManager = interstitialAdLoader;
		activity.rewardedManager = rewardedAdLoader;

		AdBannerHelper adManager = activity.adManager;
		// Holding the helper's lock keeps the flag change and the refresh as one step for other
		// threads that lock the same helper.
		synchronized(adManager)
		{
			adManager.sdkReady = true;
			adManager.refresh();
		}
	}

	public AdsInitializationListener(AnnelidsActivity activity)
	{
		this.activity = activity;
	}
}
