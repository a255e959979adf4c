package com.db.pbc.phototan.db.factory.digipass;

import com.db.pbc.phototan.db.core.storage.TokenStorage;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Hands out the Digipass2 implementation; creating it can already fail with an SDK exception, so
 * callers must handle that.
 */
public class DigipassFactory {

    /**
     * Creates an instance of {@link Digipass2}.
     *
     * @return Instance that can be used to interact with the Digipass SDK.
     * @throws DPAPPSFrameworkException in case of failure of creating SDK instance.
     */
    public static Digipass2 create() throws DPAPPSFrameworkException {
        // A new storage instance per call; callers own it and should release it when done.
        return new TokenStorage();
    }

    /**
     * Call-flow would be activate, then generate otp.
     */
    public interface Digipass2 {

        /**
         * Activates with the given payload.
         *
         * @param activationPayload Digipass2 activation message.
         * @throws DPAPPSFrameworkException for issues with the SDK.
         */
        void activate(String activationPayload) throws DPAPPSFrameworkException;

        /**
         * Generates a one-time password for the given consumer.
         *
         * @param consumerId Consumer id.
         * @return Generated one-time password (OTP).
         * @throws DPAPPSFrameworkException for issues with the SDK.
         */
        String generateOtp(String consumerId) throws DPAPPSFrameworkException;

        /**
         * Frees what the implementation holds; call it once the activate and generate steps are
         * finished.
         */
        void release();
    }
}
