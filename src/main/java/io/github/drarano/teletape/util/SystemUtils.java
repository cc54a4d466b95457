/*
 * Wraps Android error and warning logging so messages are written only when the build's DEBUG flag
 * is set; release builds drop them.
 */
package io.github.drarano.teletape.util;

import android.util.Log;

import io.github.drarano.teletape.BuildConfig;

public class SystemUtils {
    public static class Logger {
        private static final boolean logging = BuildConfig.DEBUG;

        public static void e(String tag, String info) {
            if (logging) Log.e(tag, info);
        }

        public static void w(String tag, String info) {
            if (logging) Log.w(tag, info);
        }
    }
}
