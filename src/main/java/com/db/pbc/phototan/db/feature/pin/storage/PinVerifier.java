/*
 * Checks a PIN entered by the user and counts failures. getFlagOrDefault accepts it only when it
 * has six characters, its check digit matches PinStorage and, if an activated digipass exists,
 * that digipass accepts it. A wrong PIN raises the try counter through flush, and reaching 5 wipes
 * PIN, digipass and biometric storage and throws ProcessException.
 */
package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.error.ProcessException;
import com.db.pbc.phototan.db.core.environment.ActivationTracker;
import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import java.util.List;

import otp.api.OtpFacade;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;
import timber.log.Timber;

public class PinVerifier implements SettingsReaderProvider.SettingsReader {

    private static final int INVALID_DIGIPASS_INSTANCE_CODE = -4031;

    private boolean checkActivatedDigipass(String pIn) throws DPAPPSFrameworkException {
        List<String> digipassList = DPApplicationContext.getInstance().getDigipassHolder().listGroupIds("db_phototan_3_0_0_activation");
        // Without any digipass in the activation group this check passes, leaving the decision to
        // the length and check digit.
        if (digipassList.isEmpty())
            return true;

        DigipassHolder digipassHolder = DPApplicationContext.getInstance().getDigipassHolder();
        Digipass digipass = digipassHolder.getDigipass("db_phototan_3_0_0_activation", digipassList.get(0));

        // Only the first digipass of the group is checked; one that is neither ACTIVATED nor
        // POSTACTIVATED also passes.
        if (digipass.getStatus() != Digipass.InstanceStatus.ACTIVATED && digipass.getStatus() != Digipass.InstanceStatus.POSTACTIVATED)
            return true;

        return verifyResponse(digipassHolder, digipass, pIn);
    }

    private boolean isPinValid(String pIn) throws DPAPPSFrameworkException {
        // All three checks run before combining, so the digipass check and its generateResponse
        // call happen even when the length or check digit already fails.
        boolean exactLengthOk = pIn.length() == 6;
        boolean pinMatches = new PinStorage().matchesPin(pIn);
        boolean hasActivatedDigipass = checkActivatedDigipass(pIn);

        return exactLengthOk && pinMatches && hasActivatedDigipass;
    }

    private void lockOut(PinStorage pinStorage) throws DPAPPSFrameworkException {
        pinStorage.wipe(); //wipe pin storage, after tries exceeded

        DPApplicationContext.getInstance().getDigipassHolder().initStorage(true); //wipe digipass storage
        new BiometricsSettings().clearStorage();
        // Always throws, so callers never return normally after a lockout.
        throw new ProcessException();
    }

    private void storePin(String pin) throws DPAPPSFrameworkException {
        DPApplicationContext.getInstance().getPasswordHolder().storePasswordWithDefaultExtraId(PinSecureStore.STORAGE_ID, PinSecureStore.DPPINSTORAGEID, pin);
    }

    private boolean verifyResponse(DigipassHolder digipassHolder, Digipass digipass, String pin) throws DPAPPSFrameworkException {
        Digipass.DigipassGenerationResponse digipassGenerationResponse = digipass.generateResponse(pin);

        if (digipassGenerationResponse.getResultCode() == INVALID_DIGIPASS_INSTANCE_CODE) {
            digipassHolder.initStorage(true);  //invalid instance: wipe the digipass
            ActivationTracker.getInstance().setResetActivation(true);
            return true; //pin is correct
        }

        // Apart from the invalid-instance case, only result code 0 counts as a correct PIN.
        return digipassGenerationResponse.getResultCode() == 0;
    }

    @Override
    public boolean getFlag(String pIn) throws DPAPPSFrameworkException {
        return getFlagOrDefault(pIn, true);
    }

    @Override
    public boolean getFlagOrDefault(String pIn, boolean storePin) throws DPAPPSFrameworkException {
        if (isPinValid(pIn)) {
            // On success the PIN is also saved in PasswordHolder under the IDs PinSecureStore
            // reads from; the try counter is not reset here, only by reset().
            if (storePin) storePin(pIn);
            return true;
        }

        flush();
        return false;
    }

    @Override
    public void reset() {
        try {
            new PinStorage().resetTryCountValue();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while resetting pin tries count: %s", e.getErrorCode());
        }
    }

    @Override
    public void flush() throws DPAPPSFrameworkException {
        PinStorage pinStorage = new PinStorage();
        // Increment first, then compare: with the counter at 4 this call makes it 5 and locks out,
        // so five failures in a row after setPin or reset trigger it.
        pinStorage.incrementTryCount();

        // too many wrong attempts: wipe everything
        if (pinStorage.getTryCount() >= 5) {
            lockOut(pinStorage);
        }
    }

    @Override
    public int getMode() {
        try {
            return new PinStorage().getTryCount();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while getting incorrect pin tries count: %s", e.getErrorCode());
            // Errors are reported and logged, and 0 is returned so callers always get a count.
            return 0;
        }
    }

    @Override
    public Boolean isWeakPin(String pIn) {
        return OtpFacade.isWeakInput(pIn);
    }
}
