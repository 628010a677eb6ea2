/*
 * Runs LauncherScreen through JUnitCore from a plain main method, prints the trace of each failure
 * to standard error, and exits with 0 on success and 1 otherwise.
 */
package com.green.banana.app.lockscreenfull;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start here: boots the launcher activity under Robolectric (see LauncherScreen).
 */
public final class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
