/*
 * Two static shortcuts that write verbose and warning messages under one shared log tag.
 */
package logging;

import android.util.Log;

/** Writes the referrer client's messages to the Android log under one tag. */
public final class ReferrerLog {
    /**
     * Tests filter the log by this tag.
     */
    public static final String TAG = "InstallReferrerClient";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
