/*
 * Process-wide flag for whether PIN login is needed, plus a background timer that clears that flag
 * once more than five minutes pass between startTimer and a later checkTimeout.
 */
package com.db.pbc.phototan.db.utils;

public class PinLogoutTimer {

    private static final long PIN_LOGOUT_IN_BACKGROUND_MS = 5 * 60 * 1000; // 5 min

    private static PinLogoutTimer pinLogoutTimeChecker;

    public static PinLogoutTimer getInstance() {
        if (pinLogoutTimeChecker == null) {
            pinLogoutTimeChecker = new PinLogoutTimer();
        }
        return pinLogoutTimeChecker;
    }

    private long startTime;
    /**
     * Defaults to false, so login is required until grantAuthorisation runs.
     */
    private boolean isAuthorisationGranted;

    private PinLogoutTimer() {
        this.startTime = 0;
    }

    public boolean isLoginRequired() {
        return !isAuthorisationGranted;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public void checkTimeout() {
        long currentTime = System.currentTimeMillis();
        // Strictly greater and startTime 0 means never started: started at 0 ms, a check at 300000
        // keeps access and one at 300001 revokes it.
        if (startTime > 0 && (currentTime - startTime) > PIN_LOGOUT_IN_BACKGROUND_MS) {
            isAuthorisationGranted = false;
        }
    }

    public void grantAuthorisation() {
        isAuthorisationGranted = true;
    }

    public void revokeAuthorisation() {
        isAuthorisationGranted = false;
    }
}
