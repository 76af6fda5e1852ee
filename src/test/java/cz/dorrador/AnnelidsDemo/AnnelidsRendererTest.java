/*
 * Drives AnnelidsRenderer as the GL thread would and feeds touches through AnnelidsSurfaceView. A
 * surface change reports the size in pixels and in millimetres worked out from the display
 * density, and input waits in the renderer's queues and pending fields until onDrawFrame hands it
 * on. setDpi changes the default display's density before a surface change.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The renderer as the GL thread calls it, and touches from the surface view. */
@RunWith(RobolectricTestRunner.class)
public class AnnelidsRendererTest
{
	private static void setDpi(float xdpi, float ydpi)
	{
		Display display = ShadowDisplay.getDefaultDisplay();
		shadowOf(display).setXdpi(xdpi);
		shadowOf(display).setYdpi(ydpi);
	}

	@Test
	public void surfaceAndFramesReachEngineWithMillimetres()
	{
		AnnelidsRenderer renderer = Engine.launch().surfaceView.renderer;
		setDpi(420, 420);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(null);
		// 1080 px at 420 dpi is 1080 / 420 × 25.4 ≈ 65.3 mm, and 1920 px gives ≈ 116.1 mm,
		// reported as 65 and 116.
		assertEquals(Arrays.asList("nativeGLSurfaceCreated", "nativeGLSurfaceChanged 1080 1920 65 116 0 0 0 0", "nativeGLDrawFrame", "nativeTick"),
			Engine.lines());
	}

	@Test
	public void lowDensityOnEitherAxisFallsBackTo160OnBoth()
	{
		AnnelidsRenderer renderer = Engine.launch().surfaceView.renderer;
		// A y density of 120 switches both axes to 160: 1080 / 160 × 25.4 ≈ 171.5 and 1920 px
		// gives 304.8, reported as 171 and 304.
		setDpi(420, 120);
		renderer.onSurfaceChanged(null, 1080, 1920);
		// Here the low value is on x: 800 and 480 px at 160 dpi give 127 and 76.2, reported as 127
		// and 76.
		setDpi(100, 480);
		renderer.onSurfaceChanged(null, 800, 480);
		assertEquals(Arrays.asList("nativeGLSurfaceChanged 1080 1920 171 304 0 0 0 0", "nativeGLSurfaceChanged 800 480 127 76 0 0 0 0"),
			Engine.lines());
	}

	@Test
	public void touchReachesEngineOnNextFrame()
	{
		AnnelidsSurfaceView view = Engine.launch().surfaceView;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		view.renderer.onDrawFrame(null);
		// The down pointer's 540 and 960 reach the engine only when the frame runs.
		assertEquals(Arrays.asList("nativeTouch 0 0 1 0 540 960 0 0 0 0", "nativeGLDrawFrame", "nativeTick"), Engine.lines());
	}

	@Test
	public void frameHandsOnQueuedInputInOrderAndOnce()
	{
		AnnelidsRenderer renderer = Engine.launch().surfaceView.renderer;
		renderer.onSurfaceChanged(null, 1080, 1920);
		ShadowLog.clear();
		renderer.taskQueue.add(new InputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
		renderer.surfaceChangeSent = false;
		renderer.pendingImeAction = 2;
		renderer.pendingText = "x";
		// Every kind of pending input is set at once to show the order in which onDrawFrame hands
		// them on.
		renderer.pendingBack = true;
		renderer.clipMin[0] = 1;
		renderer.clipMax[0] = 2;
		renderer.clipMin[1] = 3;
		renderer.clipMax[1] = 4;
		renderer.clipReady = false;
		TouchPointers touch = new TouchPointers(1);
		touch.x0 = 5;
		renderer.eventQueue.add(touch);

		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// The order is touches, motion, back, text, editor action, keys, then the repeated surface
		// change before drawing; the second frame only draws, so each item goes once.
		assertEquals(Arrays.asList("nativeTouch 0 0 1 0 5 0 0 0 0 0", "nativeMotion 1 2 3 4", "nativeBack", "nativeText \"x\"", "nativeImeAction 2",
			"nativeKey 62 true false 32", "nativeGLSurfaceChanged 1080 1920 171 304 0 0 0 0", "nativeGLDrawFrame", "nativeTick",
			"nativeGLDrawFrame", "nativeTick"), Engine.lines());
	}

	/** Pointers of one event: ids 10, 11, ... at x 100, 200, ... */
	private static TouchPointers snapshot(AnnelidsSurfaceView view, int action, int pointers)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 10 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 * (i + 1);
			coords[i].y = 50;
		}
		// onTouchEvent is called directly, and the snapshot it queues is taken back off the event
		// queue.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		return view.renderer.eventQueue.poll();
	}

	@Test
	public void snapshotLeavesOutLiftedPointerAndKeepsThree()
	{
		AnnelidsSurfaceView view = Engine.launch().surfaceView;
		TouchPointers up = snapshot(view, MotionEvent.ACTION_UP, 1);
		// The lifted pointer is not counted, and its slot stays empty.
		assertEquals(0, up.count);
		assertEquals(0, up.x0);

		TouchPointers pointerUp = snapshot(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3);
		assertEquals(2, pointerUp.count);
		// Pointer index 1 (id 11) lifts, so ids 10 and 12 move into the first two slots.
		assertEquals(Arrays.asList(10, 100, 12, 300), Arrays.asList(pointerUp.id0, pointerUp.x0, pointerUp.id1, pointerUp.x1));

		TouchPointers four = snapshot(view, MotionEvent.ACTION_MOVE, 4);
		assertEquals(4, four.count);
		// All four pointers are counted, but only three have slots: the third holds id 12 at x
		// 300.
		assertEquals(Arrays.asList(12, 300, 50), Arrays.asList(four.id2, four.x2, four.y2));
	}
}
