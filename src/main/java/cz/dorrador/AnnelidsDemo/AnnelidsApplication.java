/*
 * Application-wide holder for one interstitial ad: loadInterstitial creates and requests an ad
 * only when none is held, isInterstitialLoaded reports readiness, and takeInterstitial hands over
 * a loaded ad and starts loading its replacement.
 */
package cz.dorrador.AnnelidsDemo;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AnnelidsApplication extends Application {

	InterstitialAd interstitialAd;
	AdListener adListener = new InterstitialListener(this); 

	String[] labels = new String[3]; 
	boolean[] flags = new boolean[3];

	boolean initialized = false;

	public void loadInterstitial(Context context)
	{
		if(interstitialAd == null)
		{
			interstitialAd = new InterstitialAd(context);  
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");  
			interstitialAd.setAdListener(adListener);
			AdRequest adRequest = new AdRequest.Builder().build();  
			interstitialAd.loadAd(adRequest); 
		}
	}

	public boolean isInterstitialLoaded()
	{
		return (interstitialAd != null &&
				interstitialAd.isLoaded());
	}

	public InterstitialAd takeInterstitial(Context context)
	{
		if(isInterstitialLoaded())
		{
			InterstitialAd result = interstitialAd;
			// Clear the field before reloading, because loadInterstitial builds a new ad only
			// while the field is null.
			interstitialAd = null;
			loadInterstitial(context);
			return result;
		}
		else
		{
			// Reached when no ad is held or the held ad has not finished loading.
			return null;
		}
	}
}
