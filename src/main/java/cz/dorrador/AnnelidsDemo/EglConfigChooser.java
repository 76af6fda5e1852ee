/*
 * Picks an EGL config for an OpenGL ES 2 window surface in two passes. First it asks EGL for the
 * configs that meet a minimum spec and reads each one's color, alpha, depth and stencil sizes into
 * a ConfigInfo. Then it scans those records through a fixed order of preference tiers. The first
 * tier that matches any config wins, and within a tier the first match in EGL's returned order is
 * taken. Failures to count, fetch or pick a config are reported as IllegalArgumentException.
 */
package cz.dorrador.AnnelidsDemo;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		@Override public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			// Under EGL matching rules these sizes are minimums, so the request is at least 5/6/5
			// color and 16 depth bits. A stencil size of 0 rejects nothing, which lets the later
			// tiers still find configs that have a stencil buffer.
			int[] configSpec = {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
			};

            /** Get number of matching configs */
            int[] numConfig = new int[1];
            // Passing a null config array only fills numConfig with the match count, so the second
            // call can use an array of exactly that size.
            if (!egl.eglChooseConfig(display, configSpec, null, 0, numConfig))
                throw new IllegalArgumentException("eglChooseConfig failed when counting");

            int configSize = numConfig[0];

            /** No configs found, don't even attempt retrieving them */
            if (configSize <= 0)
                throw new IllegalArgumentException("No configs match configSpec");

            /** Retrieve all configs in one call */
            EGLConfig[] configs = new EGLConfig[configSize];
            // The same spec is passed again with the sized array, so configs[0..configSize-1]
            // holds the matches in EGL's preferred order.
            if (!egl.eglChooseConfig(display, configSpec, configs, configSize, numConfig))
                throw new IllegalArgumentException("eglChooseConfig failed when retrieving");

            /** Gather info about each config to inspect EGL attributes */
            ConfigInfo[] configInfos = new ConfigInfo[configSize];
            // Attributes are read once per config here, so each tier below compares plain ints
            // instead of calling EGL again; a failed read is stored as -1.
            for (int i = 0; i < configSize; i++) {
                configInfos[i] = new ConfigInfo();
                configInfos[i].config = configs[i];
                configInfos[i].redSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE);
                configInfos[i].greenSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_GREEN_SIZE);
                configInfos[i].blueSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_BLUE_SIZE);
                configInfos[i].alphaSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_ALPHA_SIZE);
                configInfos[i].depthSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE);
                configInfos[i].stencilSize = getConfigAttrib(egl, display, configs[i], EGL10.EGL_STENCIL_SIZE);
            }

            /** Now find the best matching config */
            ConfigInfo found = null;

            /** 1st choice: Exact match on EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
             * EGL_DEPTH_SIZE, at least 8 bits of EGL_STENCIL_SIZE */
            for (int i = 0; i < configSize; i++) {
                ConfigInfo info = configInfos[i];
                // Tier 1 takes opaque 8/8/8 color, depth exactly 16 and stencil of at least 8. For
                // example, an 8/8/8/0 config with depth 24 and stencil 8 fails here but is
                // accepted by tier 2.
                if (info.redSize == 8 && info.greenSize == 8 && info.blueSize == 8 && info.alphaSize == 0 &&
                    info.stencilSize >= 8 && info.depthSize == 16) {
                    found = info;
                    break;
                }
            }

            if (found == null)
            {
                // 2nd choice: Exact match on EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
                // at least 8 bits of EGL_STENCIL_SIZE, EGL_DEPTH_SIZE over 16
                for (int i = 0; i < configSize; i++) {
                    ConfigInfo info = configInfos[i];
                    if (info.redSize == 8 && info.greenSize == 8 && info.blueSize == 8 && info.alphaSize == 0 &&
                        info.stencilSize >= 8 && info.depthSize > 16) {
                        found = info;
                        break;
                    }
                }

                if (found == null) {
                    /** 3rd choice: Exact match on EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
                     * at least 16 bits of EGL_DEPTH_SIZE */
                    for (int i = 0; i < configSize; i++) {
                        ConfigInfo info = configInfos[i];
                        // Tier 3 drops the stencil requirement. An 8/8/8/0 config with depth 24
                        // and stencil 0 is first accepted at this point.
                        if (info.redSize == 8 && info.greenSize == 8 && info.blueSize == 8 && info.alphaSize == 0 &&
                                info.depthSize >= 16) {
                            found = info;
                            break;
                        }
                    }
                }

                if (found == null) {
                    /** 4th choice: 8 bits of EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
                     * at least EGL_STENCIL_SIZE, EGL_DEPTH_SIZE */
                    for (int i = 0; i < configSize; i++) {
                        ConfigInfo info = configInfos[i];
                        // Tier 4 is reached only when no opaque 8/8/8 config has depth of at least
                        // 16, because tier 3 would have taken it. Only then is an 8/8/8/8 config
                        // with alpha used.
                        if (info.redSize == 8 && info.greenSize == 8 && info.blueSize == 8 && info.alphaSize == 8 &&
                                info.stencilSize >= 8 && info.depthSize >= 16 ) {
                            found = info;
                            break;
                        }
                    }


                    if (found == null) {
                        /** 5th choice: At least EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_STENCIL_SIZE,
                         * EGL_DEPTH_SIZE */
                        for (int i = 0; i < configSize; i++) {
                            ConfigInfo info = configInfos[i];
                            // Tier 5 also accepts 5/6/5 color. An RGB565 config with depth 16 and
                            // stencil 8 lands here when no 8-bit config passed the earlier tiers.
                            if (info.redSize >= 5 && info.greenSize >= 6 && info.blueSize >= 5 && info.depthSize >= 16 &&
                                info.stencilSize >= 8) {
                                found = info;
                                break;
                            }
                        }

                        if (found == null) {
                            /** 6th choice: At least EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_DEPTH_SIZE */
                            for (int i = 0; i < configSize; i++) {
                                ConfigInfo info = configInfos[i];
                                // configSpec already asked EGL for these color and depth minimums,
                                // so a returned config mainly misses this tier when one of its
                                // attribute reads gave -1.
                                if (info.redSize >= 5 && info.greenSize >= 6 && info.blueSize >= 5 &&
                                    info.depthSize >= 16) {
                                    found = info;
                                    break;
                                }
                            }

                            // configSize is positive past the earlier check, so this takes EGL's
                            // first returned config.
                            if (found == null) {
                                /** 7th choice: Anything */
                                if (configSize > 0)
                                    found = configInfos[0];
                            }
                        }
                    }
                }
            }

            if (found == null) {
                /** Failed to find a valid config */
                throw new IllegalArgumentException("Failed to find a valid EGL config");
            }

            // The caller gets the raw EGLConfig handle; the ConfigInfo records are only used for
            // the choice.
            return found.config;
        }

        /**
         * Retrieves configuration attribute, returns -1 on failure
         */
        public final int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            // The one-element array is the out parameter that eglGetConfigAttrib fills.
            int[] value = new int[1];
            try {
                // A false return falls through to -1, as does an IllegalArgumentException. Because
                // -1 fails every == 8 and >= test in the tiers, such a config can only be chosen
                // as the final fallback.
                if (egl.eglGetConfigAttrib(display, config, attribute, value))
                    return value[0];
            } catch (IllegalArgumentException e) {
                /** attribute not supported, treated as failure */
            }
            return -1;
        }

        /**
         * Holds one candidate config and its sizes as read by getConfigAttrib, with -1 for any
         * size that could not be read.
         */
        public static final class ConfigInfo {
            public EGLConfig config;
            public int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;
        }
	}
