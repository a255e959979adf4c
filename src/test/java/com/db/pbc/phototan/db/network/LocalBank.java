package com.db.pbc.phototan.db.network;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.config.SaltConstants;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.utils.AppVersionChecker;
import java.lang.reflect.Field;
import java.time.Duration;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.offline.MDAOffline;
import server.BankServer;

/**
 * The bank's server stand-in for one test, on a free loopback port, with the app's bank.server
 * setting pointed at it. activate() activates an instance against it in the steps of the app's
 * scan and login: the letter scanned through the SDK's offline activation, the login and device
 * calls through the app's activation client, the instance activation signed with the PIN.
 */
public final class LocalBank {
    public static final String ACCOUNT = "100123456700";
    public static final String ONLINE_PIN = "24680";
    public static final String PIN = "480213";
    private static final String STORE = "db_phototan_3_0_0_activation";

    public final BankServer server;
    private final String setting = System.getProperty("bank.server");

    public LocalBank(String minimumVersion, int maxDevices) throws Exception {
        server = new BankServer(0, minimumVersion, maxDevices, false);
        System.setProperty("bank.server", server.url());
        // what the app keeps of an earlier bank's answers for its process (the version check and
        // the challenges it fetched) goes with that bank
        forget(AppVersionChecker.class, "appVersionChecker");
        forget(CachedChallengeFetcher.class, "instance");
        Application.getInstance().getFrameworkInitializer().activate();
    }

    private static void forget(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    public void stop() {
        server.stop();
        if (setting == null) {
            System.clearProperty("bank.server");
        } else {
            System.setProperty("bank.server", setting);
        }
    }

    /**
     * The scanned letter's pending activation, with the app's secrets; getDeviceCode() is what
     * the login sends.
     */
    public static MDAOffline scan(String letter) throws Exception {
        String id = Integer.toString(DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(STORE).size());
        MDAOffline activation = new MDAOffline(STORE, "YOUR_PROVISIONING_KEY_IV", "YOUR_ACTIVATION_CODE_ID", 355, id,
                "YOUR_PROVISIONING_CODE", SaltConstants.ACTIVATION_DIGIPASS_SALT_IV);
        activation.setVersion(1);
        activation.activateWithCode(letter);
        return activation;
    }

    /** The instance activation signed as the login step signs it, with the PIN also stored as the default. */
    public static String sign(MDAOffline activation, String instanceActivation) throws Exception {
        ActivationMessage message = SessionFactory.create().openSession(instanceActivation);
        OptionalFlagStoreProvider.create().setValue(PIN);
        String signature = activation.activateWithKey(message.getMessage(), PIN);
        activation.completeActivation();
        return signature;
    }

    /** Activates a new instance for the account; its serial. */
    public String activate() throws Exception {
        MDAOffline activation = scan(server.issueLetter(ACCOUNT, Duration.ofDays(1)));
        ServiceClientProvider.ServiceClient client = ServiceClientProvider.create(Application.getInstance());
        String instanceActivation = client.post(ACCOUNT, ONLINE_PIN, activation.getDeviceCode()).blockingGet();
        client.createRequest(sign(activation, instanceActivation)).blockingAwait();
        return SessionFactory.create().openSession(instanceActivation).getSerialNumber();
    }
}
