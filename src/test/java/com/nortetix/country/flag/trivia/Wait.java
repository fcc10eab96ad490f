/*
 * Polls a condition: each round sleeps 20 ms of real time, then moves the paused main looper on 50
 * ms. It fails the test after 15 s of real time, and pass builds on it with a time condition.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's timers and AsyncTasks work on real threads. */
final class Wait {
    private Wait() {
    }

    /** Real time passes for the timers and background work; the main looper runs what they post. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // A condition that is already true returns without idling the looper.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the given real time pass, with the looper and animations following it. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }
}
