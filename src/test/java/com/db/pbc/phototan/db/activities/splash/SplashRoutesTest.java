package com.db.pbc.phototan.db.activities.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.newactivation.ActivationFlow;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.activities.onboarding.OnboardingActivity;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.ui.error.NoPermissionsErrorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.securestore.SecureStore;
import otp.api.ActivationData;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each route of the launcher, started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallStartsTheFullActivation() throws Exception {
        assertActivation(ActivationFlow.FULL_FLOW, launch());
    }

    @Test
    public void activationWithoutPinStartsThePinSetup() throws Exception {
        ActivatedApp.activateWithoutPin();
        assertActivation(ActivationFlow.SET_PIN_ONLY, launch());
    }

    @Test
    public void activationWithPinShowsOnboardingUntilSeenThenHome() throws Exception {
        ActivatedApp.activate(ActivatedApp.PIN);
        assertEquals(OnboardingActivity.class.getName(), launch().getComponent().getClassName());
        ActivatedApp.markOnboardingSeen();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void oldActivationIsMigratedAtStart() throws Exception {
        ActivationProvider.create(application).activate();
        String fingerprint = DeviceFingerprintGenerator.generateLegacyFingerprint("YOUR_FINGERPRINT_LICENSE_KEY");
        SecureStore old = SecureStore.open("users-deutschebank", fingerprint, 320, application);
        ActivationData bank = new ActivationData(ActivationData.CODE_KEY);
        old.putString("count", "1");
        old.putBinary("sv0", bank.staticVector);
        old.putBinary("dv0", bank.dynamicVector);
        old.initializeStore(fingerprint, 320, application);
        launch();
        assertFalse(SecureStore.open("users-deutschebank", fingerprint, 320, application).containsKey("count"));
    }

    @Test
    public void permanentlyDeniedPhonePermissionShowsItsError() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // denied, and the system asks no more
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isNoPermissionsFragmentShown());
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NoPermissionsErrorFragment);
        TextView message = splash.findViewById(R.id.tv_error_info);
        assertEquals(application.getString(R.string.error_phone_permission_denied), message.getText().toString());
    }

    private static void assertActivation(ActivationFlow flow, Intent started) {
        assertEquals(NewActivationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(flow, started.getSerializableExtra("ACTIVATION_FLOW"));
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, SplashActivity.class);
    }

    /** Starts the launcher with the phone permission granted and returns the screen it opens. */
    private Intent launch() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started != null) {
                assertTrue(splash.isFinishing());
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the launcher opened no screen");
    }
}
