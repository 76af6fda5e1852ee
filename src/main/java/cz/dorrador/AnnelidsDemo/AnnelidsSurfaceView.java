/*
 * Hosts the game's OpenGL ES 2.0 surface and feeds input to an AnnelidsRenderer created here.
 * Soft-keyboard text and editor actions are stored in renderer fields. Each touch event becomes a
 * TouchPointers snapshot of the fingers still down, offered to the renderer's event queue.
 */
package cz.dorrador.AnnelidsDemo;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.concurrent.TimeUnit;

public final class AnnelidsSurfaceView extends GLSurfaceView {
	public final AnnelidsRenderer renderer;

	public AnnelidsSurfaceView(AnnelidsActivity act) {
		super(act);

		setEGLContextClientVersion(2);
		setPreserveEGLContextOnPause(true);
		getHolder().setFormat(PixelFormat.OPAQUE);
		setEGLConfigChooser(new EglConfigChooser());

		renderer = new AnnelidsRenderer();
		// The activity is set before setRenderer starts the GL thread, so the renderer already has
		// it when its callbacks run.
		renderer.activity = act;
		setRenderer(renderer);
		// A keyboard attaches only to a view that can take focus in touch mode.
		setFocusableInTouchMode(true);
	}

	/** Committed text reaches the renderer as pendingText, an editor action as pendingImeAction. */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				renderer.pendingText = text.toString();
				return true;
			}

			@Override
			public boolean performEditorAction(int editorAction) {
				renderer.pendingImeAction = editorAction;
				return true;
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On an up event the lifted pointer is still counted. It is subtracted here and skipped
		// below, so the snapshot lists only fingers still down. Example: two fingers with index 1
		// lifting gives togo 1, and only index 0 is copied. A final ACTION_UP gives togo 0, an
		// empty snapshot.
		int togo = event.getPointerCount();
		int liftedIndex = -1;
		if (event.getActionMasked() == MotionEvent.ACTION_UP ||
			event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			togo--;
			liftedIndex = event.getActionIndex();
		}

		TouchPointers tp = new TouchPointers(togo);
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			// At most three pointers fit the slots, while togo keeps the full count; with four
			// fingers down, togo is 4 but only three slots are filled.
			if (count >= 3) {
				break;
			}
			if (i == liftedIndex) {
				continue;
			}

			switch (count) {
				case 0:
					tp.id0 = event.getPointerId(i);
					tp.x0 = (int)event.getX(i);
					tp.y0 = (int)event.getY(i);
					break;
				case 1:
					tp.id1 = event.getPointerId(i);
					tp.x1 = (int)event.getX(i);
					tp.y1 = (int)event.getY(i);
					break;
				case 2:
					tp.id2 = event.getPointerId(i);
					tp.x2 = (int)event.getX(i);
					tp.y2 = (int)event.getY(i);
					break;
			}
			count++;
		}

		try {
			// Waits up to 50 ms for room in the queue. If it is still full, the snapshot is
			// dropped, because the return value and any interrupt are ignored.
			renderer.eventQueue.offer(tp, 50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {}

		return true;
	}
}
