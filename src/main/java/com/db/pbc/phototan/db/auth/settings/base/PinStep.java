/*
 * Steps of a PIN flow; BasePinPresenter starts at IDLE and sets RESET.
 */
package com.db.pbc.phototan.db.auth.settings.base;

public enum PinStep {
    IDLE,
    WAITING_FOR_INTERACTION,
    SET_PIN,
    CONFIRM_SET_PIN,
    CHANGE_PIN_FIRST_STEP,
    CHANGE_PIN_SECOND_STEP,
    CHANGE_PIN_THIRD_STEP,
    NEW_PIN,
    CONFIRM_NEW_PIN,
    CHECK_PIN,
    FINGERPRINT_SET,
    FINGERPRINT_CHANGE,
    RESET,
}
