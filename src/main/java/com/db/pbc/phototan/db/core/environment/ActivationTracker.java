package com.db.pbc.phototan.db.core.environment;

/**
 * This class tracks the expiration state of the activation
 */

public class ActivationTracker {

    private boolean resetActivation = false;
    private boolean wasInBackground = false;

    private long activationPauseTime;

    private static ActivationTracker manager;

    /**
     * return this singleton instance
     * @return ActivationTracker instance
     */
    public static ActivationTracker getInstance(){
        // Lazy creation without synchronization; callers are expected to use this from a single
        // thread.
        if (manager==null)
            manager = new ActivationTracker();

        return manager;
    }

    private ActivationTracker(){ }

    //  returns if the activation is paused
    private boolean isPaused(){
        // Zero is the "not paused" marker, so a real pause time must be non-zero.
        return activationPauseTime != 0;
    }

    /**
     * Sets whether the activation should be reset
     * @param resetActivation  true to reset the activation
     */
    public void setResetActivation(boolean resetActivation) {
        this.resetActivation = resetActivation;
    }

    /**
     * Sets whether the app was in the background
     * @param wasInBackground
     */
    public void setWasInBackground(boolean wasInBackground) { this.wasInBackground = wasInBackground; }

    /**
     * @return returns true if activation is expired (more than five minutes after the pause)
     */
    public boolean isActivationExpired() {
        // Expired only once a pause time has been recorded; a zero pause time means never paused,
        // so this stays false. Example: pause at 1,000,000 ms expires after 1,300,000 ms (300000
        // ms is five minutes).
        return isPaused() && System.currentTimeMillis() > (activationPauseTime+300000);
    }

    /**
     * @return true if the app was in the background
     */
    public boolean isWasInBackground() {
        return wasInBackground;
    }
}
