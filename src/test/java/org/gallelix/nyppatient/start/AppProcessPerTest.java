package org.gallelix.nyppatient.start;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Each test runs the app as a process of its own: the crash handler that the wayfinding app sets for its process
 * (a crash restarts the app, ending the process) ends with the test, and does not end the test JVM when a later
 * test's background thread fails.
 */
public class AppProcessPerTest extends RunListener {
    private Thread.UncaughtExceptionHandler mHandler;

    @Override
    public void testStarted(Description description) {
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
    }
}
