/*
 * A static, process-wide gate: blockFor sets an end time on the boot clock, replacing any earlier
 * one, and isBlocked compares the current time against it.
 */
package com.valratro.gaudesigns.common;

import android.os.SystemClock;

public class DelayGate {

    private static long blockedUntil = 0;

    public static void blockFor(long millis) {
        blockedUntil = SystemClock.elapsedRealtime() + millis;
    }

    public static boolean isBlocked() {
        return SystemClock.elapsedRealtime() < blockedUntil;
    }
}
