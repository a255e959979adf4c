package com.db.pbc.phototan.db.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.biometrics.FingerprintHelper;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;

/**
 * Logging in on the home screen of an activated app, as BaseAuthActivity, PinPresenter and
 * PinVerifier join it: after the logout time, with wrong PINs, with the fingerprint, and the
 * forgotten-PIN reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.db.pbc.phototan.db.utils")
public class PinLoginTest {

    private static final String PIN = ActivatedApp.PIN;
    private Context app;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ActivatedApp.activate(PIN);
        ActivatedApp.markOnboardingSeen();
        // what the activation's push step leaves; and no network, so the home screen calls no host
        new PushPreferences(app).setPushRegistered(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PinLogoutTimer.getInstance().revokeAuthorisation();
        // the device's fingerprint sensor, with one finger enrolled
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @Test
    public void comingBackAfterTheLogoutTimeAsksForThePin() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        enterPin(PIN);
        await(() -> !PinLogoutTimer.getInstance().isLoginRequired());

        toBackground(Duration.ofMinutes(4));
        assertNull(checkPinScreen());

        toBackground(Duration.ofMinutes(6));
        assertNotNull(checkPinScreen());
        enterPin(PIN);
        await(() -> checkPinScreen() == null);
        assertFalse(PinLogoutTimer.getInstance().isLoginRequired());
    }

    @Test
    public void wrongPinsCountDownAndTheLastWipesTheActivation() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int left = 4; left >= 1; left--) {
            enterPin("111111");
            assertEquals(app.getString(R.string.check_pin_error_message, left, 5), message(dialog()));
            confirm();
        }
        enterPin("111111");
        assertEquals(app.getString(R.string.check_pin_reset_title), title(dialog()));
        confirm();
        await(() -> SplashActivity.class.getName().equals(startedActivity()));

        assertFalse(new PinStorage().hasPin());
        assertTrue(DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ActivatedApp.STORE).isEmpty());
    }

    @Test
    public void aWrongPinWithTheSameCheckDigitIsRefused() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        enterPin("975310");
        assertEquals(app.getString(R.string.check_pin_error_message, 4, 5), message(dialog()));
        assertTrue(PinLogoutTimer.getInstance().isLoginRequired());
    }

    @Test
    public void theEnabledFingerprintLogsIn() {
        FingerprintHelper.enableFingerprint().blockingAwait();

        home = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> checkPinScreen() != null);
        sensor().authenticationSucceeds();
        await(() -> checkPinScreen() == null);
        assertFalse(PinLogoutTimer.getInstance().isLoginRequired());
    }

    @Test
    public void theForgottenPinResetWipesTheActivationAndStartsAgain() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> checkPinScreen() != null);
        checkPinScreen().requireView().findViewById(R.id.tv_subtitle).performClick();
        assertEquals(app.getString(R.string.pin_dialog_forgot_title), title(dialog()));
        confirm();
        await(() -> SplashActivity.class.getName().equals(startedActivity()));

        assertFalse(new PinStorage().hasPin());
        assertTrue(DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ActivatedApp.STORE).isEmpty());
    }

    @Test
    public void aPinIsSetWhereNoneIsStored() throws Exception {
        new PinStorage().wipe();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> pinScreen("set_pin_fragment_tag") != null);
        typePin("set_pin_fragment_tag", "24680");
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        typePin("set_pin_fragment_tag", "123456");
        assertEquals(app.getString(R.string.set_pin_weak_password_title), title(dialog()));
        confirm();
        typePin("set_pin_fragment_tag", "246801");
        await(() -> pinScreen("set_pin_confirmation_fragment_tag") != null);
        typePin("set_pin_confirmation_fragment_tag", "246802");
        assertEquals(app.getString(R.string.pin_dialog_confirm_error_title), title(dialog()));
        confirm();
        typePin("set_pin_confirmation_fragment_tag", "246801");
        await(() -> !PinLogoutTimer.getInstance().isLoginRequired());

        assertTrue(new PinStorage().matchesPin("246801"));
        assertNull(pinScreen("set_pin_confirmation_fragment_tag"));

        // the fingerprint is offered next, and the finger turns it on
        assertEquals(app.getString(R.string.fingerprint_login_title), title(dialog()));
        sensor().authenticationSucceeds();
        await(() -> new BiometricsSettings().isBiometricsSet());
    }

    private Fragment pinScreen(String tag) {
        Fragment fragment = home.get().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private void typePin(String screen, String pin) {
        await(() -> pinScreen(screen) != null);
        ((EditText) pinScreen(screen).requireView().findViewById(R.id.et_pin)).setText(pin);
    }

    private void toBackground(Duration duration) {
        home.pause().stop();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        home.restart().resume();
        settle();
    }

    private void enterPin(String pin) {
        await(() -> checkPinScreen() != null);
        ((EditText) checkPinScreen().requireView().findViewById(R.id.et_pin)).setText(pin);
    }

    /** The shown dialog's first button. */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Fragment checkPinScreen() {
        Fragment fragment = home.get().getSupportFragmentManager().findFragmentByTag("check_pin_fragment_tag");
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private String startedActivity() {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The latest dialog, once it shows. */
    private static AlertDialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
    }

    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** The app's background work ends and its results reach the main thread. */
    private static void settle() {
        Screen.idleUntil(() -> false, 300);
    }

    private static void await(BooleanSupplier condition) {
        assertTrue(Screen.idleUntil(condition, 10_000));
    }
}
