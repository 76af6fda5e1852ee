package cz.dorrador.AnnelidsDemo;

import android.view.KeyEvent;

/** A key event taken on the UI thread, queued for the renderer's thread (AnnelidsRenderer.taskQueue) */
public final class InputEvent
{
	public final int keyCode;
	public final int action;
	public final int unicodeChar;
	public final int metaState;

	public InputEvent(KeyEvent event)
	{
		keyCode = event.getKeyCode();
		action = event.getAction();
		unicodeChar = event.getUnicodeChar();
		metaState = event.getMetaState();
	}
}
