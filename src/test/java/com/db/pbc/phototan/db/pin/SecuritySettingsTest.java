package com.db.pbc.phototan.db.pin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.activities.settings.SettingsActivity;
import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.security.SecuritySettingsFragment;
import com.db.pbc.phototan.db.ui.error.ServerErrorFragment;
import com.db.pbc.phototan.db.utils.LoginChecker;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Security settings of a logged-in app with an instance activated at the bank's server stand-in:
 * changing the PIN, checked at the server because tokens exist, and turning the fingerprint on
 * (checked there too) and off.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    private static final String NEW_PIN = "370415";
    private LocalBank bank;
    private Application app;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bank = new LocalBank("3.0.0", 8);
        bank.activate();
        new PushPreferences(app).setPushRegistered(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = sensor();
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PinLogoutTimer.getInstance().grantAuthorisation();

        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        await(() -> settings.get().findViewById(R.id.sb_security_settings) != null);
        settings.get().findViewById(R.id.sb_security_settings).performClick();
        await(() -> shown(SecuritySettingsFragment.class) != null);
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    @Test
    public void thePinIsChangedAfterTheServerCheck() {
        settings.get().findViewById(R.id.sb_change_pin).performClick();
        type(ForgotPinFragment.class, LocalBank.PIN);
        type(ChangePinPersonalFragment.class, NEW_PIN);
        type(PinConfirmFragment.class, NEW_PIN);
        await(() -> shown(SecuritySettingsFragment.class) != null);

        assertTrue(matchesPin(NEW_PIN));
        assertTrue(new LoginChecker(app).checkCredentials(NEW_PIN).blockingGet());
    }

    @Test
    public void withoutConnectionTheChangeStopsAtTheServerErrorScreen() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.get().findViewById(R.id.sb_change_pin).performClick();
        type(ForgotPinFragment.class, LocalBank.PIN);
        await(() -> shown(ServerErrorFragment.class) != null);
        assertTrue(matchesPin(LocalBank.PIN));
    }

    @Test
    public void anUnreachableServerShowsTheNoConnectionDialog() {
        String address = System.getProperty("bank.server");
        bank.stop();
        System.setProperty("bank.server", address);
        settings.get().findViewById(R.id.sb_change_pin).performClick();
        type(ForgotPinFragment.class, LocalBank.PIN);
        await(() -> settings.get().getSupportFragmentManager().findFragmentByTag("dialog_change_pin_no_internet") != null);
        assertTrue(matchesPin(LocalBank.PIN));
    }

    @Test
    public void theFingerprintIsTurnedOnAfterTheServerCheckAndOff() {
        settings.get().findViewById(R.id.switch_fingerprint).performClick();
        settle();
        sensor().authenticationSucceeds();
        await(() -> new BiometricsSettings().isBiometricsSet());

        settings.get().findViewById(R.id.switch_fingerprint).performClick();
        await(() -> !new BiometricsSettings().isBiometricsSet());
    }

    private boolean matchesPin(String pin) {
        try {
            return new PinStorage().matchesPin(pin);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void type(Class<? extends Fragment> screen, String pin) {
        await(() -> shown(screen) != null);
        ((EditText) shown(screen).requireView().findViewById(R.id.et_pin)).setText(pin);
    }

    private Fragment shown(Class<? extends Fragment> type) {
        Fragment fragment = settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return type.isInstance(fragment) && fragment.isResumed() ? fragment : null;
    }

    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private static void settle() {
        Screen.idleUntil(() -> false, 300);
    }

    private static void await(BooleanSupplier condition) {
        assertTrue(Screen.idleUntil(condition, 15_000));
    }
}
