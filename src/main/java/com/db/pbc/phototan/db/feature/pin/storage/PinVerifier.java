package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.error.ProcessException;
import com.db.pbc.phototan.db.core.environment.ActivationTracker;
import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.DigipassHolder;

public class PinVerifier implements SettingsReaderProvider.SettingsReader {

    private static final int INVALID_DIGIPASS_INSTANCE_CODE = -4031;

    private boolean checkActivatedDigipass(String pIn) throws DPAPPSFrameworkException {
        List<String> digipassList = DPApplicationContext.k().i().p("db_phototan_3_0_0_activation");
        if (digipassList.isEmpty())
            return true;

        DigipassHolder digipassHolder = DPApplicationContext.k().i();
        Digipass digipass = digipassHolder.n("db_phototan_3_0_0_activation", digipassList.get(0));

        if (digipass.m() != Digipass.InstanceStatus.ACTIVATED && digipass.m() != Digipass.InstanceStatus.POSTACTIVATED)
            return true;

        return verifyResponse(digipassHolder, digipass, pIn);
    }

    private boolean isPinValid(String pIn) throws DPAPPSFrameworkException {
        boolean exactLengthOk = pIn.length() == 6;
        boolean pinMatches = new PinStorage().matchesPin(pIn);
        boolean hasActivatedDigipass = checkActivatedDigipass(pIn);

        return exactLengthOk && pinMatches && hasActivatedDigipass;
    }

    private void lockOut(PinStorage pinStorage) throws DPAPPSFrameworkException {
        pinStorage.wipe(); //wipe pin storage, after tries exceeded

        DPApplicationContext.k().i().y(true); //wipe digipass storage
        new BiometricsSettings().clearStorage();
        throw new ProcessException();
    }

    private void storePin(String pin) throws DPAPPSFrameworkException {
        DPApplicationContext.k().m().q(PinSecureStore.STORAGE_ID, PinSecureStore.DPPINSTORAGEID, pin);
    }

    private boolean verifyResponse(DigipassHolder digipassHolder, Digipass digipass, String pin) throws DPAPPSFrameworkException {
        Digipass.DigipassGenerationResponse digipassGenerationResponse = digipass.z(pin);

        if (digipassGenerationResponse.b() == INVALID_DIGIPASS_INSTANCE_CODE) {
            digipassHolder.y(true);  //invalid instance: wipe the digipass
            ActivationTracker.getInstance().setInvalidInstance(true);
            return true; //pin is correct
        }

        return digipassGenerationResponse.b() == 0;
    }

    @Override
    public boolean getFlag(String pIn) throws DPAPPSFrameworkException {
        return getFlagOrDefault(pIn, true);
    }

    @Override
    public boolean getFlagOrDefault(String pIn, boolean storePin) throws DPAPPSFrameworkException {
        if (isPinValid(pIn)) {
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
            k.a.a_2.d(e, "Error while resetting pin tries count: %s", e.a());
        }
    }

    @Override
    public void flush() throws DPAPPSFrameworkException {
        PinStorage pinStorage = new PinStorage();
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
            k.a.a_2.d(e, "Error while getting incorrect pin tries count: %s", e.a());
            return 0;
        }
    }

    @Override
    public Boolean getOptionalFlag(String pIn) {
        return d.f.a.a.a_2.j(pIn);
    }
}
