/*
 * Checks what AnnelidsActivity passes from Android to the engine: lifecycle calls, the creation
 * arguments, keys, back, committed text, the visible frame, gamepads and a launch intent. Input
 * and frame changes are only queued or flagged on the UI thread, so most tests run
 * renderer.onDrawFrame to see them arrive, each frame followed by the draw and tick lines. Lines
 * come from Engine.lines, and clearing the log narrows them to the calls made after that point.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** What the activity hands from Android to the engine. */
@RunWith(RobolectricTestRunner.class)
public class AnnelidsActivityTest
{
	@Test
	public void launchCreatesHelpersAndForwardsLifecycle()
	{
		ActivityController<AnnelidsActivity> controller = Robolectric.buildActivity(AnnelidsActivity.class).setup();
		AnnelidsActivity activity = controller.get();
		LinearLayout container = (LinearLayout)activity.surfaceView.getParent();
		assertEquals(LinearLayout.VERTICAL, container.getOrientation());
		assertSame(container, activity.adManager.container);

		// The objects create receives after the asset manager: the activity as callback, then the
		// analytics, auth, Bluetooth and Wi-Fi helpers, each shown by class name.
		String helpers = " cz.dorrador.AnnelidsDemo.AnnelidsActivity cz.dorrador.AnnelidsDemo.AnnelidsAnalytics"
			+ " cz.dorrador.AnnelidsDemo.AnnelidsAuth cz.dorrador.AnnelidsDemo.BluetoothHelper cz.dorrador.AnnelidsDemo.WifiHelper ";
		// savedInstanceState shows as null on a fresh launch, the two directory paths are quoted,
		// and the language goes as a three-letter ISO code.
		String created = "nativeCreated cz.dorrador.AnnelidsDemo.AnnelidsActivity null android.content.res.AssetManager" + helpers
			+ "\"" + activity.getExternalFilesDir(null).getPath() + "\" \"" + activity.getFilesDir().getPath() + "\" 1 35 \"eng\"";
		List<String> lines = Engine.lines();
		// onCreate builds the auth helper before calling create, and the helper reports its state
		// while being built, so that line comes first; start and resume follow in lifecycle order.
		assertEquals(Arrays.asList("nativeAuthStateChanged 1", created, "nativeStart cz.dorrador.AnnelidsDemo.AnnelidsActivity cz.dorrador.AnnelidsDemo.ThreadedSoundPool",
			"nativeResume cz.dorrador.AnnelidsDemo.AnnelidsActivity"), lines.subList(0, 4));

		ShadowLog.clear();
		controller.saveInstanceState(new Bundle());
		activity.onActivityResult(7, 1, null);
		// Permission results go to the Bluetooth helper, which reports a status to the engine.
		activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
			Manifest.permission.BLUETOOTH_CONNECT}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("nativeOnActivitySaveInstanceState cz.dorrador.AnnelidsDemo.AnnelidsActivity android.os.Bundle",
			"nativeOnActivityResult cz.dorrador.AnnelidsDemo.AnnelidsActivity 7 1 null", "nativeBluetoothSetStatus 4 1",
			"nativePause cz.dorrador.AnnelidsDemo.AnnelidsActivity", "nativeStop cz.dorrador.AnnelidsDemo.AnnelidsActivity",
			"nativeDestroy cz.dorrador.AnnelidsDemo.AnnelidsActivity"), Engine.lines());
		// Destroy quits the sound pool, which ends its playback thread.
		assertFalse(activity.soundPool.playbackThread.isAlive());
	}

	@Test
	public void keysAndBackReachEngineOnNextFrame()
	{
		AnnelidsActivity activity = Engine.launch();
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));
		activity.onBackPressed();
		assertTrue(Engine.lines().isEmpty());

		activity.surfaceView.renderer.onDrawFrame(null);
		// Back goes before the queued keys although it was pressed last. Key lines carry the key
		// code (29 for A), the down flag, a flag following the shift meta state and the Unicode
		// character: 65 with shift, 97 without.
		assertEquals(Arrays.asList("nativeBack", "nativeKey 29 true true 65", "nativeKey 29 false false 97", "nativeGLDrawFrame", "nativeTick"),
			Engine.lines());
	}

	@Test
	public void committedTextAndEditorActionReachEngine()
	{
		AnnelidsActivity activity = Engine.launch();
		assertTrue(activity.surfaceView.isFocusableInTouchMode());
		// The view's input connection is where the keyboard commits text and editor actions.
		InputConnection connection = activity.surfaceView.onCreateInputConnection(new EditorInfo());
		connection.commitText("worm", 1);
		connection.performEditorAction(EditorInfo.IME_ACTION_DONE);

		activity.surfaceView.renderer.onDrawFrame(null);
		// IME_ACTION_DONE has the value 6, shown as the action number.
		assertEquals(Arrays.asList("nativeText \"worm\"", "nativeImeAction 6", "nativeGLDrawFrame", "nativeTick"), Engine.lines());
	}

	@Test
	public void changedVisibleFrameReachesEngineOnce()
	{
		AnnelidsActivity activity = Engine.launch();
		AnnelidsRenderer renderer = activity.surfaceView.renderer;
		renderer.onSurfaceChanged(null, 1080, 1920);
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// A frame unlike the real one, so the first layout pass counts as a change.
		activity.visibleFrame.set(0, 0, 1, 1); // the frame the window had before
		ShadowLog.clear();

		activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		renderer.onDrawFrame(null);
		// The second layout pass finds the same frame and returns early, so only one motion and
		// one surface change are sent.
		activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		renderer.onDrawFrame(null);
		// Motion lists left, right, top and bottom, and the surface change repeats the last size
		// of 1080 by 1920.
		assertEquals(Arrays.asList("nativeMotion " + frame.left + " " + frame.right + " " + frame.top + " " + frame.bottom,
			"nativeGLSurfaceChanged 1080 1920 171 304 0 0 0 0", "nativeGLDrawFrame", "nativeTick", "nativeGLDrawFrame", "nativeTick"),
			Engine.lines());
	}

	@Test
	public void gamepadConnectedAndRemovedReachEngine()
	{
		AnnelidsActivity activity = Engine.launch();
		InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
		// The id and the gamepad source are set by reflection so that notifyGamepad's source check
		// matches this device.
		ReflectionHelpers.setField(pad, "mId", 9);
		ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD);
		InputManager inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);

		shadowOf(inputManager).addInputDevice(pad);
		// The listener is called by hand; each call rescans every device, so the result follows
		// the input manager's device list.
		activity.inputDeviceListener.onInputDeviceAdded(9);
		shadowOf(inputManager).removeInputDevice(9);
		activity.inputDeviceListener.onInputDeviceRemoved(9);
		assertEquals(Arrays.asList("nativeGamepadNotify true", "nativeGamepadNotify false"), Engine.lines());
	}

	@Test
	public void launchIntentStartsTestRun()
	{
		// Both extras must be present for onCreate to start a test run.
		Intent intent = new Intent().putExtra("startTestVariant", 2).putExtra("levelVariant", 5);
		Robolectric.buildActivity(AnnelidsActivity.class, intent).setup();
		assertTrue(Engine.lines().contains("nativeStartTest 2 5"));
		// The test run counts as one played game.
		assertEquals(1, Annelids.getGamesPlayed());
	}
}
