/*
 * Optional host callbacks for PIN screens: a forgotten-PIN request from the footer and a request
 * to switch to fingerprint.
 */
package com.db.pbc.phototan.db.pin;

public interface PinActionListener {
    void onForgotPin();
    void onFingerprintRequested();
}
