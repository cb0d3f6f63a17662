package app.setup;

import android.content.Context;

/**
 * A utility class to report errors and exceptions.
 */
public final class ErrorReporter {

    /**
     * Report an error / exception.
     *
     * @param throwable          The error or exception to report.
     * @param applicationContext The context used to send the report.
     */
    public static void reportError(Throwable throwable, Context applicationContext) {
        // The throwable is wrapped in a report and sent in one step using the given context, with
        // nothing kept afterwards.
        com.startapp.sdk.adsbase.report.ThrowableReport throwableReport = new com.startapp.sdk.adsbase.report.ThrowableReport(throwable);
        throwableReport.send(applicationContext);
    }

}
