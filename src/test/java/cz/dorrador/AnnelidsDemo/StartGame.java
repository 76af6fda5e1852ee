package cz.dorrador.AnnelidsDemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game (README: mvn test -Dtest=StartGame). It does the host's part and no more:
 * Robolectric runs the activity's lifecycle, this test calls the renderer as the GL thread would
 * and hands in one touch, one key and a back press. The Android log goes to standard output, where
 * the engine stand-in's lines (tag "annelids") show each call arriving.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		ActivityController<AnnelidsActivity> controller = Robolectric.buildActivity(AnnelidsActivity.class).setup();
		AnnelidsActivity activity = controller.get();
		AnnelidsRenderer renderer = activity.surfaceView.renderer;

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);

		activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();

		controller.pause().stop().destroy();
	}
}
