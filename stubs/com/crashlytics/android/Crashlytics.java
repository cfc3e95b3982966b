package com.crashlytics.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Crashlytics crash-reporting service, which is not served here: it has only
 * the member that the app calls, and logs each report instead of sending it.
 */
public class Crashlytics
{
    private static final Logger log = LoggerFactory.getLogger(Crashlytics.class);

    public static void logException(Throwable throwable)
    {
        log.warn("report: {}", String.valueOf(throwable));
    }
}
