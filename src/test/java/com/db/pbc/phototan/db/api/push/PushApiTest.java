package com.db.pbc.phototan.db.api.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push calls (registration D1, token deletion D2) through the app's challenge service against
 * the bank's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushApiTest {
    private LocalBank bank;
    private String serial;
    private ChallengeServiceFactory.ChallengeService service;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
        serial = bank.activate();
        service = ChallengeServiceFactory.create(Application.getInstance());
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    @Test
    public void registrationKeepsThePushIdentifierOfEachSerial() {
        assertTrue(service.requestChallenge("push-1").blockingAwait(30, TimeUnit.SECONDS));
        assertEquals("push-1", bank.server.pushIdentifier(serial));
    }

    @Test
    public void tokenDeletionEndsTheRegistration() {
        assertTrue(service.requestChallenge("push-1").blockingAwait(30, TimeUnit.SECONDS));
        assertTrue(service.verifyChallenges(DeviceRepositoryProvider.create().getDeviceSummaries())
                .blockingAwait(30, TimeUnit.SECONDS));
        assertNull(bank.server.pushIdentifier(serial));
    }
}
