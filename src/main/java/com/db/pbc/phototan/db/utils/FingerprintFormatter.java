/*
 * Shortens a fingerprint string to its ends and sends it, with a label, to the debug log and to
 * the monitoring agent's user data.
 */
package com.db.pbc.phototan.db.utils;

import libs.monitoring.agent.runtime.Instrumentation;
import timber.log.Timber;

public final class FingerprintFormatter {

    private static final int FINGERPRINT_MIN_LENGTH = 64;
    private static final int FINGERPRINT_PART_LENGTH = 4;

    private static String maskFingerprint(String fingerPrint) {
        String maskedFingerPrint = null;
        // Null or fewer than 64 characters yields null, and that null is what gets logged and set
        // as user data.
        if (fingerPrint != null) {
            if (fingerPrint.length() >= FINGERPRINT_MIN_LENGTH) {
                int startOfLastFingerprintPart = fingerPrint.length() - 1;

                // Keeps the first four characters, three dots and four characters near the end, so
                // the full value is not logged.
                maskedFingerPrint = String.format("%s...%s",
                        fingerPrint.substring(0, FINGERPRINT_PART_LENGTH),
                        fingerPrint.substring(startOfLastFingerprintPart - FINGERPRINT_PART_LENGTH, startOfLastFingerprintPart));
            }
        }
        return maskedFingerPrint;
    }

    public static void logFingerprint(String message, String fingerPrint) {
        String maskedFingerprint = maskFingerprint(fingerPrint);
        Timber.d("%s: %s", message, maskedFingerprint);
        Instrumentation.setUserData(message, maskedFingerprint);
    }
}
