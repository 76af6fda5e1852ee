package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What reached the engine stand-in (its log lines, tag "annelids") and the other stand-ins' log lines. */
final class Engine
{
	static List<String> lines()
	{
		return lines("annelids");
	}

	static List<String> lines(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for another thread, running the main looper's posted work meanwhile. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(20);
		}
	}

	/** A launched activity after its first frame and its queued main-looper work, with the log cleared */
	static AnnelidsActivity launch()
	{
		AnnelidsActivity activity = Robolectric.buildActivity(AnnelidsActivity.class).setup().get();
		idle();
		activity.surfaceView.renderer.onDrawFrame(null);
		ShadowLog.clear();
		return activity;
	}
}
