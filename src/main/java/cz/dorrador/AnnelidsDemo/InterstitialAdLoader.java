/*
 * Keeps at most one interstitial ad loaded for an activity. loadAd starts a load only when none is
 * in flight and none is cached. The load callback then clears the loading flag and stores the ad
 * on success, or null on failure. activity and adUnitId must be set before loadAd is called.
 */
package cz.dorrador.AnnelidsDemo;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Interstitial ad loading */
public final class InterstitialAdLoader
{
	public AppCompatActivity activity;

	public InterstitialAd interstitialAd;
	/** True when already loading */
	public boolean loading = false;

	public String adUnitId;

	public InterstitialAdLoader()
	{
		new AdListener()
		{
			@Override public void onAdClosed()
			{
				super.onAdClosed();
				loadAd();
			}
		};
	}

	/** Loads an ad unless one is already loaded or loading */
	public final void loadAd()
	{
		// A call while a load is pending, or once an ad is cached, does nothing. interstitialAd
		// must be set back to null before another load can start.
		if (loading || interstitialAd != null) {
			return;
		}
		loading = true;

		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback()
		{
			@Override public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
			{
				InterstitialAdLoader.this.loading = false;
				InterstitialAdLoader.this.interstitialAd = interstitialAd;
			}

			@Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
			{
				InterstitialAdLoader.this.loading = false;
				InterstitialAdLoader.this.interstitialAd = null;
			}
		});
	}
}
