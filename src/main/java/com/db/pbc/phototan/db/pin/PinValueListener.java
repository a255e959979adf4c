/*
 * Required host callbacks: onPinChanged gets the full field text after every edit, and
 * onPinCancelled gets up and cancel clicks.
 */
package com.db.pbc.phototan.db.pin;

public interface PinValueListener {
    void onPinChanged(String pin);
    void onPinCancelled();
}
