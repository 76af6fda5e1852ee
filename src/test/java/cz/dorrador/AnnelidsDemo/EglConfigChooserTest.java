/*
 * Tests EglConfigChooser.chooseConfig against a fake EGL whose configs are rows of attribute
 * values, and maps the chosen handle back to its row. One test removes the best row each time, so
 * each preference tier in turn has to answer. The other makes a call fail or offers no config, and
 * checks the message of each IllegalArgumentException.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** The EGL config tiers, against an EGL that offers the given configs. */
@RunWith(RobolectricTestRunner.class)
public class EglConfigChooserTest
{
	/**
	 * The column order of every config row: indexOf turns an attribute into its column, so an
	 * attribute outside this list gives column -1 and an out-of-bounds error.
	 */
	private static final List<Integer> ATTRIBUTES = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
		EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE);

	/**
	 * An EGL with configs of {red, green, blue, alpha, depth, stencil}, where -1 fails that query;
	 * failAt is the eglChooseConfig call that fails (1 or 2), or 0. A class of its own, as a proxy
	 * would initialize EGL10 and with it the platform's native EGL.
	 */
	private static final class FakeEgl implements EGL10
	{
		/**
		 * Rows and handles are parallel lists: the handle at index i stands for row i.
		 */
		final List<int[]> configs;
		final List<EGLConfig> handles;
		final int failAt;
		/**
		 * Counts eglChooseConfig calls so that exactly one of them can be made to fail.
		 */
		int chooseCalls = 0;

		FakeEgl(List<int[]> configs, List<EGLConfig> handles, int failAt)
		{
			this.configs = configs;
			this.handles = handles;
			this.failAt = failAt;
		}

		/**
		 * Ignores the spec and always offers every config. Called with null configs it only
		 * counts; otherwise toArray fills the caller's array, which must have room for all
		 * handles.
		 */
		@Override public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count)
		{
			if (configs != null)
				handles.toArray(configs);
			count[0] = this.configs.size();
			// With failAt 1 the counting call fails, with 2 the retrieving one; with 0 no call
			// ever fails.
			return ++chooseCalls != failAt;
		}

		@Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
		{
			// A -1 in the row is stored, and the query then returns false, as a failed query
			// would.
			value[0] = configs.get(handles.indexOf(config))[ATTRIBUTES.indexOf(attribute)];
			return value[0] >= 0;
		}

		/**
		 * Every other EGL call throws, so the test fails on any call the chooser is not expected
		 * to make.
		 */
		@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw new UnsupportedOperationException(); }
		@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw new UnsupportedOperationException(); }
		@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw new UnsupportedOperationException(); }
		@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw new UnsupportedOperationException(); }
		@Override public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
		@Override public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglGetCurrentSurface(int r) { throw new UnsupportedOperationException(); }
		@Override public EGLDisplay eglGetDisplay(Object d) { throw new UnsupportedOperationException(); }
		@Override public int eglGetError() { throw new UnsupportedOperationException(); }
		@Override public boolean eglInitialize(EGLDisplay d, int[] v) { throw new UnsupportedOperationException(); }
		@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw new UnsupportedOperationException(); }
		@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw new UnsupportedOperationException(); }
		@Override public String eglQueryString(EGLDisplay d, int n) { throw new UnsupportedOperationException(); }
		@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw new UnsupportedOperationException(); }
		@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		@Override public boolean eglTerminate(EGLDisplay d) { throw new UnsupportedOperationException(); }
		@Override public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
		@Override public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
		@Override public boolean eglWaitNative(int e, Object b) { throw new UnsupportedOperationException(); }
	}

	/** @return index of the chosen config */
	private static int choose(List<int[]> configs)
	{
		// Each anonymous EGLConfig is a distinct object, and indexOf matches it by identity back
		// to its row.
		List<EGLConfig> handles = new ArrayList<>();
		for (int i = 0; i < configs.size(); i++)
			handles.add(new EGLConfig() { });
		// If the chooser returned anything not in handles, the result would be -1 and match no
		// row.
		return handles.indexOf(new EglConfigChooser().chooseConfig(new FakeEgl(configs, handles, 0), null));
	}

	@Test
	public void tiersAreTriedInOrder()
	{
		// Every query on this row fails, yet it is still chosen once nothing else is left.
		int[] any = {-1, -1, -1, -1, -1, -1};
		int[] rgb565 = {5, 6, 5, 0, 16, 0};
		int[] rgb565Stencil = {5, 6, 5, 0, 16, 8};
		int[] rgba8888 = {8, 8, 8, 8, 24, 8};
		int[] rgb888NoStencil = {8, 8, 8, 0, 24, 0};
		int[] rgb888Depth24 = {8, 8, 8, 0, 24, 8};
		int[] rgb888Depth16 = {8, 8, 8, 0, 16, 8};
		// A mutable copy so rows can be removed. Arrays compare by identity, so remove takes away
		// exactly that row.
		List<int[]> configs = new ArrayList<>(Arrays.asList(any, rgb565, rgb565Stencil, rgba8888, rgb888NoStencil, rgb888Depth24, rgb888Depth16));
		// Each best choice is taken away in turn, so the next tier must answer.
		for (int[] expected : Arrays.asList(rgb888Depth16, rgb888Depth24, rgb888NoStencil, rgba8888, rgb565Stencil, rgb565, any))
		{
			// The index is looked up again each round, as every removal shifts the rows after it.
			assertEquals(configs.indexOf(expected), choose(configs));
			configs.remove(expected);
		}
	}

	@Test
	public void failuresThrow()
	{
		// Its values are valid, so the first two failures come from the failing calls alone.
		List<int[]> one = Arrays.asList(new int[] {8, 8, 8, 0, 16, 8});
		List<String> messages = new ArrayList<>();
		for (int failAt = 1; failAt <= 3; failAt++)
		{
			// With failAt 3 no call fails, and the empty list makes the count 0.
			List<int[]> configs = failAt == 3 ? new ArrayList<int[]>() : one;
			List<EGLConfig> handles = Arrays.asList((EGLConfig)new EGLConfig() { });
			try
			{
				new EglConfigChooser().chooseConfig(new FakeEgl(configs, handles, failAt), null);
				// fail() throws an AssertionError, which the catch below does not take, so a
				// choice that succeeds fails the test.
				fail();
			}
			catch (IllegalArgumentException e)
			{
				messages.add(e.getMessage());
			}
		}
		assertEquals(Arrays.asList("eglChooseConfig failed when counting", "eglChooseConfig failed when retrieving", "No configs match configSpec"),
			messages);
	}
}
