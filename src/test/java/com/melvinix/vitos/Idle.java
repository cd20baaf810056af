/*
 * Lets background threads and the main looper move on together while a test waits.
 */
package com.melvinix.vitos;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper, with its clock following real time, until a condition holds.
 */
public final class Idle {
    private Idle() {
    }

    public static void until(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds of wall-clock time and fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Moves the looper clock 25 ms, then sleeps 25 ms so other threads can deliver work.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever became due once the condition holds.
        ShadowLooper.shadowMainLooper().idle();
    }
}
