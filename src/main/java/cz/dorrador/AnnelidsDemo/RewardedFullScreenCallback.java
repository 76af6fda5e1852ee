package cz.dorrador.AnnelidsDemo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedFullScreenCallback extends FullScreenContentCallback
{
	/**
	 * Gives access to the owning loader through outer.owner.
	 */
	public final RewardedAdLoader.LoadCallback outer;

	@Override public void onAdShowedFullScreenContent() { }

	/** Called when the ad failed to show full screen content.
	 * Reports the ad as closed and loads another one.
	 *
	 * @param adError the error reason.
	 */
	@Override public void onAdFailedToShowFullScreenContent(AdError adError)
	{
		// Native code is told about the closing only when a callback is set. It is passed the
		// loader's current timeStamp.
		if (outer.owner.callback != null) {
			Annelids.rewardedAdClosed(outer.owner.timeStamp);
		}
		// A failed show always triggers a new load, with or without a callback. Dismissal does not
		// reload here.
		outer.owner.loadAd();
	}

	/** Called when ad is dismissed, reports it as closed. */
	@Override public void onAdDismissedFullScreenContent()
	{
		if (outer.owner.callback != null) {
			Annelids.rewardedAdClosed(outer.owner.timeStamp);
		}
	}

	/** Called when an impression is recorded for an ad. */
	@Override public void onAdImpression() { }

	/** Called when an ad is clicked. */
	@Override public void onAdClicked() { }

	public RewardedFullScreenCallback(RewardedAdLoader.LoadCallback outer)
	{
		this.outer = outer;
	}
}
