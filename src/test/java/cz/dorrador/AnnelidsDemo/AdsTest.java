/*
 * Checks the ad side of the activity under Robolectric: the consent flow that switches analytics
 * and starts the ads, the banner's conditions, and the interstitial and rewarded loaders. Each
 * test launches the activity, lets queued work run with Engine.idle, then compares the reported
 * lines or the helpers' fields.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Ad consent, the banner, interstitial and rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Test
	public void consentFormShownWhileRequiredThenAdsInitializeOnce()
	{
		AnnelidsActivity activity = Robolectric.buildActivity(AnnelidsActivity.class).setup().get();
		Engine.idle();
		List<String> analytics = Engine.lines("FirebaseAnalytics");
		// Billing sets this property at startup as well, so it is dropped to leave only the
		// consent lines.
		analytics.remove("setUserProperty tripling_coins=no");
		// Collection is switched off while consent is required, then on once it is obtained.
		assertEquals(Arrays.asList("setAnalyticsCollectionEnabled false", "setAnalyticsCollectionEnabled true"), analytics);
		assertEquals(ConsentInformation.ConsentStatus.OBTAINED, activity.consentInfo.getConsentStatus());
		assertTrue(activity.adManager.consentGiven && activity.adManager.sdkReady && activity.adsInitialized);
		InterstitialAdLoader interstitial = activity.interstitialManager;
		assertNotNull(interstitial.interstitialAd);

		// Reporting a loaded form a second time must not start the ads again; the unchanged
		// interstitial loader shows they were set up once.
		new ConsentFormLoadSuccessListener(activity).onConsentFormLoadSuccess(activity.consentForm);
		Engine.idle();
		assertSame(interstitial, activity.interstitialManager);
	}

	@Test
	public void bannerShownOnlyWhileEveryConditionHolds()
	{
		AnnelidsActivity activity = Engine.launch();
		AdBannerHelper banner = activity.adManager;
		banner.enabledFlag = true;
		banner.refresh();
		assertNull(banner.adView); // fewer than 3 games played
		// Each test start counts as a played game, as the launch test's getGamesPlayed of 1 shows.
		for (int game = 0; game < 3; game++)
			Annelids.startTest(0, 0);
		banner.refresh();
		// The banner goes in at index 0, above the surface view in the vertical container.
		assertSame(banner.adView, banner.container.getChildAt(0));
		Engine.idle();
		assertTrue(banner.adLoaded);

		// tallScreen, hidden and notTelevision are broken one at a time, the others restored, and
		// each alone keeps the banner out.
		banner.tallScreen = false;
		banner.refresh();
		assertNull(banner.adView);
		// Removing the banner leaves only the surface view and clears adLoaded.
		assertEquals(1, banner.container.getChildCount());
		assertFalse(banner.adLoaded);
		banner.tallScreen = true;
		banner.hidden = true;
		banner.refresh();
		assertNull(banner.adView);
		banner.hidden = false;
		banner.notTelevision = false;
		banner.refresh();
		assertNull(banner.adView);
	}

	@Test
	public void interstitialLoadsOneAtATimeAndRetriesAfterFailure()
	{
		InterstitialAdLoader loader = new InterstitialAdLoader();
		loader.activity = Engine.launch();
		loader.adUnitId = "";
		// This load ends without an ad, and the loading flag must still be cleared so that a later
		// load can start.
		loader.loadAd();
		assertTrue(loader.loading);
		Engine.idle();
		assertFalse(loader.loading);
		assertNull(loader.interstitialAd);

		loader.adUnitId = "ca-app-pub-0000000000000000/0000000002";
		loader.loadAd();
		// The second call comes while the first is still loading, and one ad results.
		loader.loadAd();
		Engine.idle();
		assertNotNull(loader.interstitialAd);
		// With an ad already held, no new load starts.
		loader.loadAd();
		assertFalse(loader.loading);
	}

	@Test
	public void rewardedAdLoadsClosesReloadsAndRewards()
	{
		RewardedAdLoader loader = Engine.launch().rewardedManager;
		// The time stamp is echoed in every closed and rewarded report below.
		loader.timeStamp = 1234;
		loader.loadAd();
		Engine.idle();
		loader.rewardedAd.getFullScreenContentCallback().onAdDismissedFullScreenContent();
		// Dismissal and a failed show each report a close and start a reload, which gives the
		// second loaded line.
		loader.rewardedAd.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(null);
		Engine.idle();
		new RewardEarnedListener(loader).onUserEarnedReward(new RewardItem() { });
		// A failed load drops the held ad and reports loaded false.
		loader.new LoadCallback().onAdFailedToLoad(null);
		assertNull(loader.rewardedAd);
		assertEquals(Arrays.asList("nativeRewardedAdLoaded true", "nativeRewardedAdClosed 1234", "nativeRewardedAdClosed 1234",
			"nativeRewardedAdLoaded true", "nativeRewardedAdRewarded 1234", "nativeRewardedAdLoaded false"), Engine.lines());

		// Without a callback, nothing is reported.
		ShadowLog.clear();
		loader.callback = null;
		loader.loadAd();
		Engine.idle();
		new RewardEarnedListener(loader).onUserEarnedReward(new RewardItem() { });
		loader.rewardedAd.getFullScreenContentCallback().onAdDismissedFullScreenContent();
		assertTrue(Engine.lines().isEmpty());
	}
}
