package com.db.pbc.phototan.db.factory.approval;

import com.db.pbc.phototan.db.core.transaction.DigipassOtpGenerator;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;

import format.error.CodecException;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Hands out the approval API; unlike the Digipass factory, creating it throws no checked
 * exception.
 */
public class ApprovalApiFactory {

    /**
     * Creates a instance of {@link ApprovalApi}.
     *
     * @return An instance that can be used to validate a signature.
     */
    public static ApprovalApi create() {
        // A new generator per call; nothing is shared between callers.
        return new DigipassOtpGenerator();
    }

    /**
     * This holds methods to decode and validate an approval text.
     */
    public interface ApprovalApi {

        /**
         * Generates the approval payload for the given activation and PIN.
         *
         * @param activated The activation payload.
         * @param pinEntered The PIN the user entered.
         * @return The generated approval payload.
         * @throws DPAPPSFrameworkException for issues with the SDK.
         * @throws CodecException on decoding failures.
         */
        ApprovalPayload generate(ActivationMessage activated, String pinEntered)
            throws DPAPPSFrameworkException, CodecException;

        /**
         * Overload of {@link #generate(ActivationMessage, String)}, without user PIN.
         *
         * @param activated The activation payload.
         * @return The generated approval payload.
         * @throws DPAPPSFrameworkException for issues with the SDK.
         * @throws CodecException on decoding failures.
         */
        ApprovalPayload generateDefault(ActivationMessage activated)
            throws DPAPPSFrameworkException, CodecException;
    }
}
