package com.db.pbc.phototan.db.activation3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.db.pbc.phototan.db.activities.apptoapp.AppToAppMainActivity;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.securestore.SecureStore;
import otp.api.ActivationData;
import sdk.digipass.vasco.com.dpappsframework.core.deviceuid.DeviceFingerprintGenerator;

/** An activation kept by the old version is moved into the SDK's store when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ActivationMigrationTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** The old version's store: the count, then per instance its version and vectors. */
    @Before
    public void writeOldActivation() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivationData bank = new ActivationData(ActivationData.CODE_KEY);
        // the SDK context, as the app makes it at start, gives the device's fingerprint
        ActivationProvider.create(application).activate();
        String fingerprint = DeviceFingerprintGenerator.generateLegacyFingerprint("YOUR_FINGERPRINT_LICENSE_KEY");
        SecureStore store = SecureStore.open("users-deutschebank", fingerprint, 320, application);
        store.putString("count", "1");
        store.putString("activationVersion0", "1");
        store.putBinary("sv0", bank.staticVector);
        store.putBinary("dv0", bank.dynamicVector);
        store.initializeStore(fingerprint, 320, application);
        assertEquals(1, new ActivationStorage(application).getCount());
        assertFalse(ActivationStatusProvider.create().isActivated());
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertMigrated() throws Exception {
        assertTrue(ActivationStatusProvider.create().isActivated());
        assertTrue(DeviceRepositoryProvider.create().hasDevice(ActivationData.SERIAL));
        assertEquals(0, new ActivationStorage(application).getCount());
    }

    @Test
    public void launcherMovesTheOldActivationAndAsksForThePin() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idleUntil(splash::isFinishing);

        assertEquals(NewActivationActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertMigrated();
    }

    @Test
    public void requestFromAnotherAppMovesTheOldActivation() throws Exception {
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("com.db.pbc.phototan.db://app2app?secure_message=00"));
        Robolectric.buildActivity(AppToAppMainActivity.class, request).setup();
        idleUntil(() -> DeviceRepositoryProvider.create().hasDevice(ActivationData.SERIAL));

        assertMigrated();
    }
}
