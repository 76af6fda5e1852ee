/*
 * Loads rewarded ads and reports the results to native code through Annelids. loadAd sets loading
 * and starts a load. LoadCallback then clears loading, caches the ad or null, and attaches a
 * RewardedFullScreenCallback to a loaded ad. It reports success or failure only while callback is
 * non-null, so callback works as a switch for native notifications. timeStamp is what the reward
 * and close listeners pass along when they report.
 */
package cz.dorrador.AnnelidsDemo;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** Rewarded ad loading. */
public final class RewardedAdLoader
{
	public AppCompatActivity activity;
	public RewardedCallback callback;
	public long timeStamp;
	/** True when already loading */
	public boolean loading = false;

	public RewardedAd rewardedAd; //cache

	/** Starts loading a rewarded ad */
	public final synchronized void loadAd()
	{
		loading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
				new LoadCallback()
			);
	}

	/** Stores the loaded ad and reports the result when a callback is set */
	public final class LoadCallback extends RewardedAdLoadCallback
	{
		/**
		 * owner gives RewardedFullScreenCallback access to this loader, which it uses to read
		 * callback and timeStamp and to start a reload.
		 */
		final RewardedAdLoader owner = RewardedAdLoader.this;

		@Override public void onAdLoaded(@NonNull RewardedAd rewardedAd)
		{
			RewardedAdLoader.this.loading = false;
			RewardedAdLoader.this.rewardedAd = rewardedAd;
			rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(this));
			if (callback != null) {
				Annelids.rewardedAdLoaded(true);
			}
		}

		@Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
		{
			RewardedAdLoader.this.loading = false;
			RewardedAdLoader.this.rewardedAd = null;
			if (callback != null) {
				Annelids.rewardedAdLoaded(false);
			}
		}
	}

	public interface RewardedCallback { }
}
