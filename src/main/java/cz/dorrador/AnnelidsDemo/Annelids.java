package cz.dorrador.AnnelidsDemo;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Bridge between the Java part and the native C++ part of the game.
 * Each wrapper forwards its arguments to the matching native method.
 *
 * <p>Most wrappers are synchronized on this class, so the native side
 * is entered by one thread at a time.
 */
class Annelids
{
	/**
	 * Receives the native part's messages; AnnelidsActivity is it. It stands here because a class
	 * cannot implement an interface nested in itself.
	 */
	public interface GeneralCallback { }

	/**
	 * These declarations must match the native functions by name and signature. A changed name or
	 * parameter type still compiles but fails at run time with UnsatisfiedLinkError.
	 */
	private static native boolean nativeKey(int key, boolean press, boolean shift, int unicodeChar);
	private static native int nativeGetGamesPlayed();
	private static native void nativeAuthError(String errorMessage);
	private static native void nativeAuthPasswordResetEmailSent();
	private static native void nativeAuthPasswordResetFailure();
	/**
	 * State numbers sent by AnnelidsAuth: 1 when signed out, 2 when sign-up starts, 3 when sign-in
	 * starts, 4 when signed in.
	 */
	private static native void nativeAuthStateChanged(int state);
	private static native void nativeAuthUpdate(String name, String uid);
	private static native void nativeBack();
	private static native void nativeBluetoothCleanDiscoveredGames(int allGamesCount);
	private static native void nativeBluetoothError(int errorCode, String errorMessage);
	private static native void nativeBluetoothGameDiscovered(int itemId, String gameId, String gameName);
	private static native void nativeBluetoothReceive(byte[] data, int length);
	private static native void nativeBluetoothSetStatus(int adapterState, int newSelectedGamePosition);
	/**
	 * The SDK level is its own argument here. create() fills it in from Build.VERSION.SDK_INT, so
	 * callers of create() never pass it.
	 */
	private static native void nativeCreated(AppCompatActivity androidActivity, Bundle savedInstanceState, AssetManager assetManager, GeneralCallback generalCallback, AnnelidsAnalytics analytics, AnnelidsAuth auth, BluetoothHelper bluetooth, WifiHelper wifi, String externalFileDirsPath, String internalFileDirsPath, int apkVersion, int androidSDKVersionInt, String androidISO3Language);
	private static native void nativeDestroy(AppCompatActivity androidActivity);
	private static native void nativeFeaturePurchasingDone(int feature, int result);
	private static native void nativeFeatureStateChanged(int feature, int newState, String productJSONDetails);
	/**
	 * Frame drawing, tick and input forwarding all share one lock. A slow native frame holds back
	 * every other synchronized wrapper until it returns.
	 */
	private static native void nativeGLDrawFrame();
	private static native void nativeGLSurfaceChanged(int width, int height, int safeFrameLeft, int safeFrameTop, int safeFrameRight, int safeFrameBottom, int dpi, int rate);
	private static native void nativeGLSurfaceCreated();
	private static native void nativeGamepadNotify(boolean gamepadNowAvailable);
	private static native void nativeImeAction(int action);
	private static native void nativeMotion(int kind, int x, int y, int buttons);
	private static native void nativeOnActivityResult(AppCompatActivity androidActivity, int requestCode, int resultCode, Intent dataIntent);
	private static native void nativeOnActivitySaveInstanceState(AppCompatActivity androidActivity, Bundle savedInstanceState);
	private static native void nativePause(AppCompatActivity androidActivity);
	/**
	 * Reward times are milliseconds, carried in a long.
	 */
	private static native void nativeRewardedAdClosed(long rewardTimeMilliseconds);
	private static native void nativeRewardedAdLoaded(boolean loaded);
	private static native void nativeRewardedAdRewarded(long rewardTimeMilliseconds);
	private static native void nativeResume(AppCompatActivity androidActivity);
	private static native void nativeStart(AppCompatActivity androidActivity, ThreadedSoundPool soundPool);
	private static native void nativeStartTest(int startTestVariant, int levelVariant);
	private static native void nativeStop(AppCompatActivity androidActivity);
	private static native void nativeText(String text);
	private static native void nativeTick();
	private static native void nativeTouch(int pointerCount, int action, int pointerId, int x, int y, int dX, int dY, int force, int radius, int flags);
	private static native void nativeWifiSetStatus(int newStatus, String wifiSSID);

	/**
	 * @return number of games played, as counted by the native code
	 */
	public static int getGamesPlayed()
	{
		// This is not synchronized, unlike most wrappers, so it can run while another thread is
		// inside a synchronized wrapper. bluetoothReceive is likewise unlocked.
		return nativeGetGamesPlayed();
	}

	/** A message should be displayed describing the authentication failure.
	 * @param errorMessage Description of the error. */
	public static synchronized void onAuthError(String errorMessage) { nativeAuthError(errorMessage); }

	/** Password reset has been requested successfully. */
	public static synchronized void onAuthPasswordResetEmailSent() { nativeAuthPasswordResetEmailSent(); }

	/** An error occured when requesting a password reset. */
	public static synchronized void onAuthPasswordResetFailure() { nativeAuthPasswordResetFailure(); }

	/** The authentication logic state has changed. */
	public static synchronized void onAuthStateChanged(int newState) { nativeAuthStateChanged(newState); }

	/** The signed-in user's name and id.
	 *
	 * @param playerNickname User's display name, or e-mail if there is no display name.
	 * @param playerUid User's id
	 */
	public static synchronized void onAuthUpdate(String playerNickname, String playerUid) { nativeAuthUpdate(playerNickname, playerUid); }

	/** Player has requested going back. */
	public static synchronized void back() { nativeBack(); }

	/** Called when the activity is paused. */
	public static synchronized void pause(AppCompatActivity activity) { nativePause(activity); }

	/** Called when the activity is resumed. */
	public static synchronized void resume(AppCompatActivity activity) { nativeResume(activity); }

	/** Called when another game is found.
	 *
	 * @param itemId Position of this game in the list
	 * @param gameId Game identifier
	 * @param gameName Displayable name of the game
	 */
	public static synchronized void bluetoothGameDiscovered(int itemId, String gameId, String gameName) { nativeBluetoothGameDiscovered(itemId, gameId, gameName); }

	/** Called when clearing the list of candidates. */
	public static synchronized void bluetoothCleanDiscoveredGames(int allGamesCount) { nativeBluetoothCleanDiscoveredGames(allGamesCount); }

	/** Called when receiving some data from Bluetooth. */
	public static void bluetoothReceive(byte[] data, int length) { nativeBluetoothReceive(data, length); }

	/** Passes the Bluetooth state to C++.
	 *
	 * @param adapterState Adapter state
	 * @param newSelectedGamePosition Which game from candidates is chosen
	 */
	public static synchronized void bluetoothSetStatus(int adapterState, int newSelectedGamePosition) { nativeBluetoothSetStatus(adapterState, newSelectedGamePosition); }

	/**
	 * Called to send that some Bluetooth error happened.
	 *
	 * @param errorCode Error code
	 * @param errorMessage Message describing the problem, for displaying to the user.
	 */
	public static synchronized void bluetoothError(int errorCode, String errorMessage) { nativeBluetoothError(errorCode, errorMessage); }

	/**
	 * Called when everything starts. The Android SDK level is added here.
	 *
	 * @param androidActivity Android instance activity
	 * @param savedInstanceState Saved state, or null if first start
	 * @param assetManager Helper for reading data from APK
	 * @param generalCallback A callback for receiving messages
	 * @param analytics Helper for interaction with Firebase Analytics
	 * @param auth Helper for interaction with FirebaseAuth
	 * @param bluetooth Helper for interaction with Bluetooth
	 * @param wifi Helper for communication with Wi-Fi
	 * @param externalFileDirsPath Root for saving files to the external storage
	 * @param internalFileDirsPath Root for saving files to the internal storage
	 * @param apkVersion Version of the APK
	 * @param androidISO3Language Android locale's language
	 *
	 * */
	public static void create(final AppCompatActivity androidActivity, final Bundle savedInstanceState, final AssetManager assetManager, final GeneralCallback generalCallback, final AnnelidsAnalytics analytics, final AnnelidsAuth auth, final BluetoothHelper bluetooth, final WifiHelper wifi, final String externalFileDirsPath, final String internalFileDirsPath, final int apkVersion, final String androidISO3Language)
	{
		// SDK_INT is fixed for the running device, so it is read before taking the lock.
		final int androidSDKVersionInt = Build.VERSION.SDK_INT;
		// This block locks the same monitor as the static synchronized wrappers, so creation never
		// overlaps them. The monitor is reentrant: native code may call back into a wrapper on the
		// same thread. If it waits instead for another thread that calls a wrapper, that is a
		// deadlock.
		synchronized (Annelids.class)
		{
			// Arguments are positional. The SDK level goes between apkVersion and the language, as
			// in the nativeCreated declaration.
			nativeCreated(androidActivity, savedInstanceState, assetManager, generalCallback, analytics, auth, bluetooth, wifi, externalFileDirsPath, internalFileDirsPath, apkVersion, androidSDKVersionInt, androidISO3Language);
		}
	}

	/**
	 * Called when the activity is destroyed.
	 */
	public static synchronized void destroy(AppCompatActivity androidActivity) { nativeDestroy(androidActivity); }

	/**
	 * A purchasing process for a feature has finished.
	 * @param feature Purchased feature.
	 * @param result Result of the purchase.
	 */
	public static synchronized void featurePurchasingDone(int feature, int result) { nativeFeaturePurchasingDone(feature, result); }

	/**
	 * Tell C++ that the state of a feature has changed.
	 * @param features Feature whose state has changed.
	 * @param stateEnum New state of the feature.
	 * @param productListingJSON Details of the feature.
	 */
	public static synchronized void featureStateChanged(int features, int stateEnum, String productListingJSON) { nativeFeatureStateChanged(features, stateEnum, productListingJSON); }

	/** Asks C++ to draw a frame. */
	public static synchronized void drawFrame() { nativeGLDrawFrame(); }

	/**
	 * Called when the GLES surface has changed.
	 *
	 * @param width New screen width.
	 * @param height New screen height.
	 * @param safeFrameLeft Inset of the safe content within the display, from left (pixels)
	 * @param safeFrameTop Inset of the safe content within the display, from top (pixels)
	 * @param safeFrameRight Inset of the safe content within the display, from right (pixels)
	 * @param safeFrameBottom Inset of the safe content within the display, from bottom (pixels)
	 * @param dpi Display DPI
	 * @param rate Display refresh rate
	 */
	public static synchronized void glSurfaceChanged(int width, int height, int safeFrameLeft, int safeFrameTop, int safeFrameRight, int safeFrameBottom, int dpi, int rate) { nativeGLSurfaceChanged(width, height, safeFrameLeft, safeFrameTop, safeFrameRight, safeFrameBottom, dpi, rate); }

	/**
	 * Called when the GLES surface has been created.
	 */
	public static synchronized void glSurfaceCreated() { nativeGLSurfaceCreated(); }

	/**
	 * A gamepad was connected or disconnected.
	 *
	 * @param gamepadNowAvailable Is there some gamepad now?
	 */
	public static synchronized void gamepadNotify(boolean gamepadNowAvailable) { nativeGamepadNotify(gamepadNowAvailable); }

	/**
	 * IME action has been triggered.
	 *
	 * @param action IME action identifier
	 */
	public static synchronized void imeAction(int action) { nativeImeAction(action); }

	/**
	 * The mouse cursor or its buttons have moved/changed.
	 *
	 * @param action    Kind of the motion event
	 * @param x         Left/right coordinate.
	 * @param y         Top/bottom coordinate.
	 * @param buttons   Pressed buttons.
	 */
	public static synchronized void motion(int action, int x, int y, int buttons) { nativeMotion(action, x, y, buttons); }

	/** Forwards an activity result to C++. */
	public static synchronized void onActivityResult(AppCompatActivity androidActivity, int requestCode, int resultCode, Intent data) { nativeOnActivityResult(androidActivity, requestCode, resultCode, data); }

	/**
	 * Lets C++ save its current state into outState.
	 */
	public static synchronized void onActivitySaveInstanceState(AppCompatActivity androidActivity, Bundle outState) { nativeOnActivitySaveInstanceState(androidActivity, outState); }

	/**
	 * Whenever a key is pressed or released.
	 *
	 * @param    key Key code
	 * @param    press If not, then the key was released.
	 * @param    shift Whether shift was set.
	 * @param unicodeChar Character of the key.
	 * @return whether the key was handled
	 */
	public static synchronized boolean key(int key, boolean press, boolean shift, int unicodeChar) { return nativeKey(key, press, shift, unicodeChar); }

	/**
	 * Called when the activity starts.
	 */
	public static synchronized void start(AppCompatActivity activity, ThreadedSoundPool pool) { nativeStart(activity, pool); }

	/** Called when the activity is stopped. */
	public static synchronized void stop(AppCompatActivity activity) { nativeStop(activity); }

	/**
	 * Starts a test run with the given parameters.
	 */
	public static synchronized void startTest(int startTestVariant, int levelVariant) { nativeStartTest(startTestVariant, levelVariant); }

	/** Send text input to the C++ core. */
	public static synchronized void sendText(String text) { nativeText(text); }

	/** Periodic tick sent to the C++. */
	public static synchronized void tick() { nativeTick(); }

	/**
	 * Sends the state of a touch to C++.
	 */
	public static synchronized void onTouch(int action, int state, int button, int firstX, int firstY, int secondX, int secondY, int forceTenthsOfPercent, int touchAreaRadius, int toolType) { nativeTouch(action, state, button, firstX, firstY, secondX, secondY, forceTenthsOfPercent, touchAreaRadius, toolType); }

	/** Tell to the C++ what the Wi-Fi status is.
	 * @param wifiStatus Wi-Fi state.
	 * @param wifiSSID Name of the Wi-Fi network.
	 */
	public static synchronized void setWifiStatus(int wifiStatus, String wifiSSID) { nativeWifiSetStatus(wifiStatus, wifiSSID); }

	/**
	 * Loading of a rewarded ad has finished.
	 * @param loaded Whether an ad was loaded.
	 */
	public static synchronized void rewardedAdLoaded(boolean loaded) { nativeRewardedAdLoaded(loaded); } 
	/**
	 * The rewarded ad was closed.
	 */
	public static synchronized void rewardedAdClosed(long rewardEarnedInMilliseconds) { nativeRewardedAdClosed(rewardEarnedInMilliseconds); } 
	/**
	 * The user has earned the reward of the rewarded ad.
	 */
	public static synchronized void rewardedAdRewarded(long rewardEarnedInMilliseconds) { nativeRewardedAdRewarded(rewardEarnedInMilliseconds); } 
}
