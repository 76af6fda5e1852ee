package cz.dorrador.AnnelidsDemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Locale;

/**
 * The launcher activity. It builds the view, creates the helpers and hands them to the native
 * part, then forwards the lifecycle, input, visible area and gamepads to it.
 */
public class AnnelidsActivity extends AppCompatActivity implements Annelids.GeneralCallback, BillingManager.BillingCallback
{
	static
	{
		System.loadLibrary("annelids");
	}

	public ConsentForm consentForm;
	public ConsentInformation consentInfo;
	public AdBannerHelper adManager;
	/** Set once MobileAds.initialize has been called */
	public boolean adsInitialized = false;
	public InterstitialAdLoader interstitialManager;
	public RewardedAdLoader rewardedManager;
	public BillingManager billingManager;
	public FirebaseAnalytics firebaseAnalytics;

	public AnnelidsSurfaceView surfaceView;
	public ThreadedSoundPool soundPool;
	public AnnelidsAnalytics analytics;
	public AnnelidsAuth auth;
	public BluetoothHelper bluetooth;
	public WifiHelper wifi;
	/** The window's visible frame last handed to the renderer */
	public final Rect visibleFrame = new Rect();

	/** Registered while resumed: a gamepad connected or removed */
	public final InputManager.InputDeviceListener inputDeviceListener = new InputManager.InputDeviceListener()
	{
		@Override public void onInputDeviceAdded(int deviceId) { notifyGamepad(); }

		@Override public void onInputDeviceRemoved(int deviceId) { notifyGamepad(); }

		@Override public void onInputDeviceChanged(int deviceId) { }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		surfaceView = new AnnelidsSurfaceView(this);
		container.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(container);
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override public void onGlobalLayout() { visibleAreaChanged(); }
		});

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		analytics = new AnnelidsAnalytics(firebaseAnalytics);
		auth = new AnnelidsAuth();
		bluetooth = new BluetoothHelper(this, this);
		wifi = new WifiHelper(this);
		adManager = new AdBannerHelper(this, container);
		soundPool = new ThreadedSoundPool(this);

		File externalFilesDir = getExternalFilesDir(null);
		Annelids.create(this, savedInstanceState, getAssets(), this, analytics, auth, bluetooth, wifi,
			externalFilesDir != null ? externalFilesDir.getPath() : null, getFilesDir().getPath(), versionCode(),
			Locale.getDefault().getISO3Language());

		Intent intent = getIntent();
		if (intent.hasExtra("startTestVariant") && intent.hasExtra("levelVariant"))
			Annelids.startTest(intent.getIntExtra("startTestVariant", 0), intent.getIntExtra("levelVariant", 0));

		billingManager = new BillingManager(this, this);

		// As ConsentFormDismissedListener does, a fresh consent status loads the form, whose load
		// listener shows it or starts the ads.
		consentInfo = UserMessagingPlatform.getConsentInformation(this);
		consentInfo.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
			new ConsentInformation.OnConsentInfoUpdateSuccessListener()
			{
				@Override public void onConsentInfoUpdateSuccess()
				{
					UserMessagingPlatform.loadConsentForm(AnnelidsActivity.this, new ConsentFormLoadSuccessListener(AnnelidsActivity.this), new ConsentFormLoadFailureListener());
				}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener()
			{
				@Override public void onConsentInfoUpdateFailure(FormError formError) { }
			});
	}

	/** @return versionCode of the installed package, or 0 when it can't be read */
	private int versionCode()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Annelids.start(this, soundPool);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Annelids.resume(this);
		surfaceView.onResume();
		bluetooth.resume();
		wifi.resume();
		soundPool.autoResume();
		billingManager.refreshOfflinePurchases();
		((InputManager)getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(inputDeviceListener, null);
		notifyGamepad();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Annelids.pause(this);
		surfaceView.onPause();
		bluetooth.pause();
		wifi.pause();
		soundPool.autoPause();
		((InputManager)getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(inputDeviceListener);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Annelids.stop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Annelids.destroy(this);
		soundPool.quit();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Annelids.onActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Annelids.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		bluetooth.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The native part handles back on the renderer's thread. */
	@Override
	public void onBackPressed()
	{
		surfaceView.renderer.pendingBack = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		surfaceView.renderer.taskQueue.offer(new InputEvent(event));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		surfaceView.renderer.taskQueue.offer(new InputEvent(event));
		return super.onKeyUp(keyCode, event);
	}

	/** Tells the native part whether any gamepad is connected. */
	public void notifyGamepad()
	{
		boolean gamepad = false;
		for (int deviceId : InputDevice.getDeviceIds())
		{
			InputDevice device = InputDevice.getDevice(deviceId);
			if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
				gamepad = true;
		}
		Annelids.gamepadNotify(gamepad);
	}

	/**
	 * A changed visible frame of the window goes to the renderer (index 0 x, index 1 y), which
	 * hands it on as motion and a repeated surface change on its next frame.
	 */
	public void visibleAreaChanged()
	{
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.equals(visibleFrame))
			return;
		visibleFrame.set(frame);
		AnnelidsRenderer renderer = surfaceView.renderer;
		renderer.clipMin[0] = frame.left;
		renderer.clipMin[1] = frame.top;
		renderer.clipMax[0] = frame.right;
		renderer.clipMax[1] = frame.bottom;
		renderer.clipReady = false;
		renderer.surfaceChangeSent = false;
	}

	/** A feature's purchase state from BillingManager goes to the native part. */
	public void onNativeEvent(int feature, int state, String details)
	{
		Annelids.featureStateChanged(feature, state, details);
	}

	/** Analytics collection follows the consent status: off while consent is required, on otherwise. */
	public static void updateGdprConsent(AnnelidsActivity activity)
	{
		activity.firebaseAnalytics.setAnalyticsCollectionEnabled(activity.consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED);
	}
}
