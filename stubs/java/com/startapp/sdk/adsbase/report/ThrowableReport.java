/*
 * Stand-in for the StartApp ad SDK's ThrowableReport class (the ad SDK is not rebuilt here). The
 * report goes to the log instead of a server.
 */
package com.startapp.sdk.adsbase.report;

import android.content.Context;
import android.util.Log;

public class ThrowableReport {

    private static final String TAG = "ThrowableReport";

    private final Throwable throwable;

    public ThrowableReport(Throwable throwable) {
        this.throwable = throwable;
    }

    // Writes the throwable to the log.
    public void send(Context context) {
        Log.e(TAG, "Error reported", throwable);
    }

}
