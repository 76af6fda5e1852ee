package cz.dorrador.AnnelidsDemo;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Events are queued before rendering, interract with Japi in renderer's thread. */
public final class AnnelidsRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Must be set before the surface is created, because onSurfaceCreated and onSurfaceChanged
	 * read the window manager through it.
	 */
	public AnnelidsActivity activity; //source of display metrics for widthMm and heightMm

	//promenne predavane pri zmene velikosti surface
 	/** When false, glSurfaceChanged is called again during the next onDrawFrame */
	public boolean surfaceChangeSent = true;
	public int surfaceWidth, surfaceHeight, widthMm, heightMm, xOffset, yOffset, zoom, rotation;

	public final int[] clipMin = new int[2], clipMax = new int[2];
	public boolean clipReady = true;   //clipArea has been transfered to Japi

	//java event -> renderer queue ; holds event data for onTouch function
	public final LinkedBlockingQueue<TouchPointers> eventQueue = new LinkedBlockingQueue<>();
	//key events for the renderer thread
	public final LinkedBlockingQueue<InputEvent> taskQueue = new LinkedBlockingQueue<>();
 	public boolean pendingBack; //handled in renderer thread
	/** when not null, text is sent to native code */
	public String pendingText;
	/** Pending index of imeOption or -1 if not triggered */
	public int pendingImeAction = -1;

	@Override public void onSurfaceCreated(GL10 g, EGLConfig c)
	{
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		Annelids.glSurfaceCreated();
	}

	@Override public void onSurfaceChanged(GL10 g, int width, int height)
	{
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float xdpi = displayMetrics.xdpi, ydpi = displayMetrics.ydpi;
		// Both axes fall back together, so a low reading on one axis also replaces the other. For
		// example, a reported 120 dpi gives 1080 px / 160 * 25.4 = 171 mm.
		if (xdpi < 160 || ydpi < 160) { //fall back to 160 dpi when the reported density is lower
			xdpi = 160; ydpi = 160;
		}
		// The cast truncates toward zero: 1080 px at 420 dpi is 65.3 mm, stored as 65.
		widthMm = (int)(width / xdpi * 25.4f);
		heightMm = (int)(height / ydpi * 25.4f);

		surfaceWidth = width;
		surfaceHeight = height;
		Annelids.glSurfaceChanged(surfaceWidth, surfaceHeight, widthMm, heightMm, xOffset, yOffset, zoom, rotation);
		surfaceChangeSent = true;
	}

	@Override public void onDrawFrame(GL10 g)
	{
		/** touch events */
		while (true) {
			// poll never blocks. The loop runs until the queue is empty, so events added while
			// draining are still handled in this frame.
			final TouchPointers t = eventQueue.poll(); //pokud prazdna vrati null
			if (t == null) {
				break;
			} else {
				Annelids.onTouch(t.action, t.index, t.count, t.id0, t.x0, t.y0, t.id1, t.x1, t.y1, t.time);
			}
		}
		// Index 0 holds x and index 1 holds y. They are passed as min x, max x, min y, max y.
		if (!clipReady) {
			Annelids.motion(clipMin[0], clipMax[0], clipMin[1], clipMax[1]);
			clipReady = true;
		}
		// Each flag is reset right after its call, so one request reaches native code only once.
		if (pendingBack) {
			Annelids.back();
			pendingBack = false;
		}
		if (pendingText != null) {
			Annelids.sendText(pendingText);
			pendingText = null;
		}
		if (pendingImeAction != -1) {
			Annelids.imeAction(pendingImeAction);
			pendingImeAction = -1;
		}
		/** task handlers (native functions) */
		while (true) {
			// Key events are delivered after touches and the pending actions, and before the frame
			// is drawn.
			InputEvent i = taskQueue.poll();
			if (i == null) {
				break;
			} else {
				Annelids.key(i.keyCode, i.action == KeyEvent.ACTION_DOWN, (i.metaState & KeyEvent.META_SHIFT_ON) != 0, i.unicodeChar);
			}
		}
		if (!surfaceChangeSent) {
			Annelids.glSurfaceChanged(surfaceWidth, surfaceHeight, widthMm, heightMm, xOffset, yOffset, zoom, rotation);
			surfaceChangeSent = true;
		}

		/** japi calls */
		Annelids.drawFrame();
		Annelids.tick();
	}
}
