package com.db.pbc.phototan.db.network.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.error.login.LoginExpiredErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginInvalidErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesBackendErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginUsedAlreadyErrorInfo;
import com.db.pbc.phototan.db.error.login.UnhandledLoginException;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider.ServiceClient;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import io.reactivex.rxjava3.core.Single;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline.MDAOffline;

/**
 * The activation calls (token A1, device A2, activation A3) through the app's activation client
 * against the bank's server stand-in, which allows one device per account here.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationApiTest {
    private static final String DEVICE_CODE = "5F0A12B4";

    private LocalBank bank;
    private ServiceClient client;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 1);
        client = ServiceClientProvider.create(Application.getInstance());
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    private static void assertFails(Single<String> call, Class<? extends Throwable> error) {
        call.test().awaitDone(30, TimeUnit.SECONDS).assertError(error);
    }

    @Test
    public void letterLoginAndSignedCodeActivateTheDeviceOnce() throws Exception {
        String serial = bank.activate();

        assertEquals(Collections.singletonList(serial), DeviceRepositoryProvider.create().getSerials());
        // The letter is used now, and a new one finds the account at its device limit.
        assertFails(client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, DEVICE_CODE), LoginUsedAlreadyErrorInfo.class);
        bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ofDays(1));
        assertFails(client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, DEVICE_CODE),
                LoginTooManyDevicesBackendErrorInfo.class);
    }

    @Test
    public void tokenCallAnswersAWrongLoginAsInputError() {
        bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ofDays(1));
        // 401 for a wrong online PIN, 400 for an account number of the wrong length.
        assertFails(client.post(LocalBank.ACCOUNT, "11111", DEVICE_CODE), UnhandledLoginException.class);
        assertFails(client.post("1001234567", LocalBank.ONLINE_PIN, DEVICE_CODE), UnhandledLoginException.class);
    }

    @Test
    public void deviceCallMapsTheLetterErrors() {
        assertFails(client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, DEVICE_CODE), LoginInvalidErrorInfo.class);
        bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ZERO);
        assertFails(client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, DEVICE_CODE), LoginExpiredErrorInfo.class);

        bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ofDays(1));
        ShadowBuild.setManufacturer("-");
        ShadowBuild.setModel("-");
        assertFails(client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, DEVICE_CODE), LoginUsedAlreadyErrorInfo.class);
    }

    @Test
    public void activationCallRefusesACodeThatDoesNotSignTheInstanceActivation() throws Exception {
        MDAOffline activation = LocalBank.scan(bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ofDays(1)));
        String instanceActivation = client.post(LocalBank.ACCOUNT, LocalBank.ONLINE_PIN, activation.getDeviceCode())
                .blockingGet();
        String signature = LocalBank.sign(activation, instanceActivation);
        String wrong = (signature.charAt(0) == '9' ? "0" : "9") + signature.substring(1);

        client.createRequest(wrong).test().awaitDone(30, TimeUnit.SECONDS).assertError(LoginTechnicalErrorInfo.class);
        assertTrue(client.createRequest(signature).blockingAwait(30, TimeUnit.SECONDS));
    }
}
