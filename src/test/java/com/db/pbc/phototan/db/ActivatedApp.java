package com.db.pbc.phototan.db;

import com.db.pbc.phototan.db.config.SaltConstants;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;

import org.robolectric.RuntimeEnvironment;

import otp.api.ActivationData;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.VectorActivation;

/**
 * Brings the Robolectric app (the manifest's Application) into the state a finished activation
 * leaves: the SDK context made by the app's own controller, instances in the app's store from the
 * bank's vectors (serials ABC1234567, ABC1234568, ...), the PIN set by the app's set-PIN step.
 */
public final class ActivatedApp {

    public static final String STORE = "db_phototan_3_0_0_activation";
    public static final String PIN = "135790";

    private ActivatedApp() {
    }

    /** One instance and the PIN; what the full activation leaves. */
    public static void activate(String pin) throws Exception {
        activateWithoutPin();
        setPin(pin);
    }

    /** One instance and no PIN; what the migration of an old activation leaves. */
    public static void activateWithoutPin() throws Exception {
        activateWithoutPin(1);
    }

    /** Adds count instances to the store, numbered after those already there. */
    public static void activateWithoutPin(int count) throws Exception {
        ActivationProvider.create(RuntimeEnvironment.getApplication()).activate();
        int first = DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(STORE).size();
        for (int index = first; index < first + count; index++) {
            ActivationData bank = new ActivationData(serial(index), ActivationData.CODE_KEY);
            // the steps and the secrets of the app's migration of an old activation
            new VectorActivation().activate(STORE, "YOUR_PROVISIONING_KEY_IV", "YOUR_ACTIVATION_CODE_ID", 355,
                    Integer.toString(index), "YOUR_PROVISIONING_CODE", SaltConstants.ACTIVATION_DIGIPASS_SALT_IV,
                    bank.staticVector, bank.dynamicVector);
        }
    }

    /** The app's set-PIN step: the PIN on each instance, then in the app's PIN store. */
    public static void setPin(String pin) throws Exception {
        SettingsWriterProvider.create().putString(null, pin);
    }

    public static void markOnboardingSeen() {
        new OnboardingPreferences(RuntimeEnvironment.getApplication()).setOnboardingShown();
    }

    public static String serial(int index) {
        return String.format("ABC%07d", 1234567 + index);
    }
}
