/*
 * Stand-in for the desugar runtime's ThrowableExtension: printStackTrace prints the throwable's
 * stack trace to standard error, as Throwable.printStackTrace does.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
