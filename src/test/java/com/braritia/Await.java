package com.braritia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for at most about ten seconds. */
public final class Await {
    private Await() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep, about 10 s plus the idle time. The condition is
        // checked before each round, so a condition already met costs no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout fails the test instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }
}
