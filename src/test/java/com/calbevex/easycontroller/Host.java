/*
 * Helpers for the Robolectric tests. idle runs every task queued on the paused main looper,
 * waitFor polls a condition while doing so, and text reads a TextView's string, either under a
 * view or under an activity's window.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What the tests need of the host: running the main looper while the app's threads work. */
final class Host {
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each idle, so one that is already true returns at once.
		// After ten seconds of polling every 20 ms, the assert fails the test.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
	static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
}
