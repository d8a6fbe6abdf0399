/*
 * Stand-in for the AutoSize screen-adaptation library, which no registry here serves. It keeps the
 * settings the application gives it and does not rescale screens: real density scaling would
 * outgrow its callers.
 */
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {
    private static boolean initialized;

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        checkAndInit(context);
    }

    public static void checkAndInit(Context context) {
        initialized = context != null;
    }
}
