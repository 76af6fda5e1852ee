/*
 * Forwards an earned reward to native code, tagged with the owning loader's timeStamp, but only
 * while that loader has a callback set. The loader is fixed at construction.
 */
package cz.dorrador.AnnelidsDemo;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardEarnedListener implements OnUserEarnedRewardListener
{
	public final RewardedAdLoader loader;

	@Override public void onUserEarnedReward(@NonNull RewardItem rewardItem)
	{
		if (loader.callback != null) {
			Annelids.rewardedAdRewarded(loader.timeStamp);
		}
	}
	public RewardEarnedListener(RewardedAdLoader loader)
	{
		this.loader = loader;
	}
}
