/*
 * Shows or hides one banner ad at the top of a layout container, driven by a set of flags. The
 * constructor fixes two of them: whether the device is not a television and whether its screen is
 * tall enough. Listeners elsewhere set sdkReady and consentGiven while locking the helper, then
 * call refresh. refresh combines every flag with a count of games played and calls showBanner or
 * hideBanner only when the banner's presence has to change.
 */
package cz.dorrador.AnnelidsDemo;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdBannerHelper
{
	public final AppCompatActivity activity;
	public final LinearLayout container;
	public AdView adView;
	public boolean adLoaded = false;

	public AdBannerHelper(AppCompatActivity activity, LinearLayout container)
	{
		this.activity = activity;
		this.container = container;

		UiModeManager uiModeManager = (UiModeManager)activity.getSystemService(Context.UI_MODE_SERVICE);
		// A missing UiModeManager counts as not a television.
		notTelevision = uiModeManager == null || uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The height must be strictly above 320 pixels, so a screen exactly 320 pixels high gets
		// no banner.
		tallScreen = displayMetrics.heightPixels > 320;
	}

	public boolean notTelevision = false;
	public boolean tallScreen = false;
	public boolean sdkReady = false;
	public boolean consentGiven = false;
	public boolean enabledFlag = false;
	public boolean hidden = false;

	public synchronized void refresh()
	{
		boolean enabled = notTelevision && tallScreen && sdkReady && consentGiven && enabledFlag && !hidden;

		// Fewer than 3 games played keeps the banner off whatever the flags say.
		if(Annelids.getGamesPlayed() < 3)
			enabled = false;

		// Acts only on a change, so a banner that already exists and stays enabled is not rebuilt,
		// and hideBanner is only reached with a non-null adView.
		if(adView == null)
		{
			if(enabled)
				showBanner();
		}
		else if(!enabled)
			hideBanner();
	}

	public synchronized void showBanner()
	{
		adView = new AdView(activity);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
		adView.setFocusable(false);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
				// A load that reports after hideBanner cleared the field does not mark the banner
				// as loaded.
				if(adView != null)
				{
					adLoaded = true;
				}
			}
		});
		// Index 0 puts the banner before the container's other children.
		container.addView(adView, 0);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public synchronized void hideBanner()
	{
		container.removeView(adView);
		adView.destroy();
		adView = null;
		adLoaded = false;
	}
}
