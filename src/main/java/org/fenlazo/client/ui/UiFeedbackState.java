/*
 * Keeps one feedback message with an error flag and an expiry time. getMessage() returns the
 * message until that time passes, then drops it.
 */
package org.fenlazo.client.ui;

import javax.annotation.Nullable;

/**
 * Prosty stan "komunikatu zwrotnego" dla UI, ważny przez podany czas (min. 500 ms).
 */
public final class UiFeedbackState {

    @Nullable
    private static volatile String MESSAGE;
    private static volatile boolean ERROR;
    private static volatile long UNTIL_MS;

    private UiFeedbackState() {}

    public static synchronized void set(String message, boolean error, long ttlMs) {
        MESSAGE = message;
        ERROR = error;
        // A ttl below 500 ms is raised to 500, so set(msg, false, 100) keeps msg for 500 ms.
        UNTIL_MS = System.currentTimeMillis() + Math.max(500, ttlMs);
    }

    @Nullable
    public static synchronized String getMessage() {
        if (MESSAGE == null) return null;
        if (System.currentTimeMillis() > UNTIL_MS) {
            MESSAGE = null;
            return null;
        }
        return MESSAGE;
    }

    /**
     * ERROR is not reset on expiry; it reflects the last set() call.
     */
    public static boolean isError() {
        return ERROR;
    }
}
