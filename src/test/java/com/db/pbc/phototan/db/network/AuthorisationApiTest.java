package com.db.pbc.phototan.db.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory;
import com.db.pbc.phototan.db.security.session.SessionStore;
import com.db.pbc.phototan.db.utils.AppVersionChecker;
import com.db.pbc.phototan.db.utils.LoginChecker;
import com.db.pbc.phototan.db.utils.UiUtils;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The authorisation calls (challenge B1, token B2) against the bank's server stand-in: the
 * sign-in with the PIN, the version check, and the token the interceptor fetches for the other
 * calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationApiTest {
    private LocalBank bank;
    private Application app;
    private String serial;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
        app = Application.getInstance();
        serial = bank.activate();
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    @Test
    public void challengeAndTokenCallsSignInWithThePin() {
        LoginChecker checker = new LoginChecker(app);
        assertTrue(checker.checkCredentials(LocalBank.PIN).blockingGet());
        assertTrue(checker.checkAuthenticated().blockingGet());
    }

    @Test
    public void challengeCallBelowTheMinimumVersionMarksTheAppOutdated() throws Exception {
        LocalBank newer = new LocalBank("3.3.0", 8);
        Response<ChallengeListResponse> outdated = AuthorisationClientFactory.create(app).fetchStatus().blockingGet();
        newer.stop();
        assertEquals(426, outdated.code());
        assertTrue(AppVersionChecker.getInstance().isOutdatedResponse(outdated));

        // Stopped, the newer one hands the setting back to the first.
        assertFalse(AppVersionChecker.getInstance().isOutdatedResponse(
                AuthorisationClientFactory.create(app).fetchStatus().blockingGet()));
    }

    @Test
    public void interceptorFetchesATokenWhenNoneOrARefusedOneIsStored() throws Exception {
        RestApiFactory.RestApi api = RestApiFactory.create(app);
        assertTrue(api.getPendingApprovals().blockingFirst().isEmpty());
        String token = SessionStore.getInstance().getToken();
        assertNotNull(token);

        // The server answers 401 to a token it did not issue; the retry carries a new one.
        SessionStore.getInstance().setToken("refused");
        assertTrue(api.getPendingApprovals().timeout(30, TimeUnit.SECONDS).blockingFirst().isEmpty());
        assertNotEquals(token, SessionStore.getInstance().getToken());
    }

    @Test
    public void failedTokenRefreshEndsTheCall() throws Exception {
        // A server that knows no device of this app issues no challenge, so no token either.
        bank.stop();
        bank = new LocalBank("3.0.0", 8);
        SessionStore.getInstance().setToken("refused");
        RestApiFactory.create(app).getPendingApprovals().test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(e -> e instanceof HttpException && ((HttpException) e).code() == 503);
    }

    @Test
    public void signInTheServerRefusesReachesTheCallerAsUnauthorized() throws Exception {
        // More TANs of scanned transactions than the server looks ahead: the next sign-in fails.
        String code = bank.server.transactionCode(serial, "Überweisung&Betrag=1,00 EUR");
        for (int i = 0; i < 21; i++) {
            ApprovalApiFactory.create().generateDefault(SessionFactory.create().openSession(code));
        }
        RestApiFactory.create(app).getPendingApprovals().test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(UiUtils::isUnauthorizedError);
    }
}
