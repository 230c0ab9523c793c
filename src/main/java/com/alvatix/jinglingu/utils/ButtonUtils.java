package com.alvatix.jinglingu.utils;

import android.content.Context;
import android.os.SystemClock;

/**
 * Tells a repeated tap (within half a second of the last one) from a new one.
 */
public class ButtonUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    public static boolean isFastDoubleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
