package com.db.pbc.phototan.db.biometrics;

import app.crypto.CryptoUtils;

import com.db.pbc.phototan.db.utils.ExceptionReporter;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;
import timber.log.Timber;

/**
 * The fingerprint-login settings, kept in their own SDK storage apart from any Digipass instance,
 * like the PIN store: biometric login is set when both its flag and the fingerprint flag are on.
 */
public class BiometricsSettings {

    private static final String BIOMETRICS_STORAGE_ID = "BIOMETRICS_STORAGE_ID"; //internal identifier, don't localize
    private static final String BIOMETRICS_STORAGE_SALT = CryptoUtils.toHex(new byte[32]);
    private static final int BIOMETRICS_STORAGE_ITERATION_COUNT = 300;

    private static final String BIOMETRICS_KEY = "BIOMETRICSKEY"; //internal identifier, don't localize
    private static final String FINGERPRINT_KEY = "FINGERPRINTKEY"; //internal identifier, don't localize
    private static final String OPTION_POPUPS_SEEN_KEY = "OPTIONPOPUPSSEENKEY"; //internal identifier, don't localize

    public boolean isBiometricsSet() {
        return readFlag(BIOMETRICS_KEY) && readFlag(FINGERPRINT_KEY);
    }

    public boolean hasSeenOptionPopups() {
        return readFlag(OPTION_POPUPS_SEEN_KEY);
    }

    public Completable markOptionPopupsSeenAsync() {
        return writeFlag(OPTION_POPUPS_SEEN_KEY, true);
    }

    public Completable enableBiometricsAsync(boolean enabled) {
        return writeFlag(BIOMETRICS_KEY, enabled);
    }

    public Completable updateFingerprintAsync(boolean enabled) {
        return writeFlag(FINGERPRINT_KEY, enabled);
    }

    /**
     * Writes the biometrics flag in the background; a failure is only reported.
     */
    public void setBiometricsFlagAsync(boolean enabled) {
        enableBiometricsAsync(enabled)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, ExceptionReporter::reportException);
    }

    public void clearStorage() throws DPAPPSFrameworkException {
        Storage storage = openStorage();
        for (String key : new String[] {BIOMETRICS_KEY, FINGERPRINT_KEY, OPTION_POPUPS_SEEN_KEY}) {
            if (storage.tryGetString(key)) {
                storage.removeValue(key);
            }
        }
    }

    /**
     * A flag never written, or a storage that cannot be read, counts as off.
     */
    private boolean readFlag(String key) {
        try {
            Storage storage = openStorage();
            return storage.tryGetString(key) && Boolean.parseBoolean(storage.getString(key));
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while reading biometrics settings: %s", e.getErrorCode());
            return false;
        }
    }

    private Completable writeFlag(String key, boolean value) {
        return Completable.fromAction(() -> openStorage().storeString(key, Boolean.toString(value)));
    }

    private Storage openStorage() throws DPAPPSFrameworkException {
        return new Storage(BIOMETRICS_STORAGE_ITERATION_COUNT, BIOMETRICS_STORAGE_SALT, BIOMETRICS_STORAGE_ID);
    }
}
