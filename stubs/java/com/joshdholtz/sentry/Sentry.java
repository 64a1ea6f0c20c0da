package com.joshdholtz.sentry;

import android.util.Log;

/**
 * Stand-in for the Sentry error-report client, which no registry serves: an error-report service
 * is not rebuilt here. It has only the members the app calls, and writes each event to the log.
 */
public class Sentry {
    private static final String TAG = "Sentry";

    public static void captureEvent(SentryEventBuilder builder) {
        Log.w(TAG, builder.level + ": " + Log.getStackTraceString(builder.throwable));
    }

    public static void captureMessage(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static class SentryEventBuilder {
        final Throwable throwable;
        final SentryEventLevel level;

        public SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            this.throwable = throwable;
            this.level = level;
        }

        public enum SentryEventLevel {
            FATAL, ERROR, WARNING, INFO, DEBUG
        }
    }
}
