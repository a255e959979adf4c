package com.db.pbc.phototan.db.biometrics;

import android.content.Context;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.feature.pin.storage.PinSecureStore;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;

import java.util.concurrent.atomic.AtomicInteger;

import auth.fingerprint.FingerprintAuth;
import auth.fingerprint.FingerprintException;
import io.reactivex.rxjava3.core.Completable;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import timber.log.Timber;

/**
 * Fingerprint login over FingerprintAuth: whether the device offers it, the unrecognised fingers
 * counted against the try limit, and turning it on and off.
 */
public final class FingerprintHelper {

    /**
     * The platform locks the sensor out after five unrecognised fingers.
     */
    private static final int MAX_FAILED_TRIES = 5;

    private static final AtomicInteger failedTries = new AtomicInteger();

    private FingerprintHelper() {
    }

    /**
     * A sensor that cannot be queried counts as unavailable.
     */
    public static boolean isFingerprintAvailable() {
        Context context = Application.getInstance().getContext();
        try {
            return FingerprintAuth.isHardwareDetected(context) && FingerprintAuth.hasEnrolledFingerprints(context);
        } catch (FingerprintException e) {
            Timber.e(e, "Unable to query the fingerprint sensor: %s", e.getErrorCode());
            return false;
        }
    }

    /**
     * Counts one unrecognised finger and tells whether tries remain.
     */
    public static boolean isWithinTryLimit() {
        return failedTries.incrementAndGet() < MAX_FAILED_TRIES;
    }

    /**
     * After a recognised finger: hands the stored PIN to the SDK as a PIN login does, and turns
     * fingerprint login on.
     */
    public static Completable enableFingerprint() {
        BiometricsSettings settings = new BiometricsSettings();
        return Completable.fromAction(FingerprintHelper::unlockStoredPin)
                .andThen(settings.enableBiometricsAsync(true))
                .andThen(settings.updateFingerprintAsync(true));
    }

    /**
     * Stops a running prompt; the caller clears the settings flag.
     */
    public static void deactivateFingerprint() {
        FingerprintAuth.cancel();
        failedTries.set(0);
    }

    private static void unlockStoredPin() throws DPAPPSFrameworkException {
        failedTries.set(0);
        String pin = new PinStorage().getStoredPin();
        DPApplicationContext.getInstance().getPasswordHolder()
                .storePasswordWithDefaultExtraId(PinSecureStore.STORAGE_ID, PinSecureStore.DPPINSTORAGEID, pin);
    }
}
