/*
 * Keeps values in a Digipass framework Storage keyed by identifiers with hyphens removed, and
 * serves them as the Digipass2 operations: activate deletes the entry for an identifier,
 * generateOtp returns the stored string, and release destroys the storage.
 */
package com.db.pbc.phototan.db.core.storage;

import com.db.pbc.phototan.db.factory.digipass.DigipassFactory;
import com.db.pbc.phototan.db.utils.FingerprintFormatter;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;

public class TokenStorage implements DigipassFactory.Digipass2 {

    private static String TOKENS_STORAGE_ID = "TOKENS_STORAGE_ID";
    private static int TOKENS_STORAGE_ITERATION_COUNT = 300;
    private static String TOKENS_STORAGE_SALT = app.crypto.CryptoUtils.toHex(new byte[32]);

    /**
     * Static, so each constructor call replaces the storage that every instance uses, and release
     * on any instance destroys it for all of them.
     */
    private static Storage tokensStorage = null;

    public TokenStorage() throws DPAPPSFrameworkException {
        tokensStorage = new Storage(TOKENS_STORAGE_ITERATION_COUNT,
                TOKENS_STORAGE_SALT,
                TOKENS_STORAGE_ID);
        String fingerprint = tokensStorage.getDeviceFingerprint();
        FingerprintFormatter.logFingerprint(TOKENS_STORAGE_ID, fingerprint);
    }

    @Override
    public void activate(String digiIdentifier) throws DPAPPSFrameworkException {
        // Hyphens are stripped so that "12-34" and "1234" address the same entry, and generateOtp
        // applies the same rule; a null identifier throws here.
        digiIdentifier = digiIdentifier.replace("-", "");

        if (tokensStorage.tryGetString(digiIdentifier)) {
            tokensStorage.removeValue(digiIdentifier);
        }
    }

    @Override
    public String generateOtp(String digiIdentifier) throws DPAPPSFrameworkException {
        digiIdentifier = digiIdentifier.replace("-", "");

        if (tokensStorage.tryGetString(digiIdentifier)) {
            return tokensStorage.getString(digiIdentifier);
        }

        // An empty string, not null, signals that nothing is stored for the identifier.
        return "";
    }

    @Override
        public void release() {
        try {
            tokensStorage.destroy();
        } catch (Exception e) {
            //nothing to do here
        }
    }
}
