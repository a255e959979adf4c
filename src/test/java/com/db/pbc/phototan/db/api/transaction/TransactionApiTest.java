package com.db.pbc.phototan.db.api.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.error.ErrorCodeException;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.model.approval.TextElementPair;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import io.reactivex.rxjava3.core.Completable;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.HttpException;

/**
 * The transaction calls (pending C1, validate C2, reject C3) through the app's REST client against
 * the bank's server stand-in, with a transaction queued for the activated device.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionApiTest {
    private static final String TEXT = "Überweisung&Empfänger=Max Müller&Betrag=100,00 EUR";

    private LocalBank bank;
    private String serial;
    private RestApiFactory.RestApi api;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
        serial = bank.activate();
        api = RestApiFactory.create(Application.getInstance());
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    private Transaction loadOne() {
        List<Transaction> pending = api.getPendingApprovals().timeout(30, TimeUnit.SECONDS).blockingFirst();
        assertEquals(1, pending.size());
        return pending.get(0);
    }

    private static TransactionError approval(Transaction transaction, String signature) {
        return new TransactionError(transaction.getSerialNumber(), transaction.getTransactionId(), signature);
    }

    private static void assertErrorCode(Completable call, int code) {
        call.test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(e -> e instanceof ErrorCodeException && ((ErrorCodeException) e).getErrorCode() == code);
    }

    @Test
    public void pendingCallListsTheQueuedTransactionWithItsTan() throws Exception {
        int id = bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMinutes(5));

        Transaction transaction = loadOne();
        assertEquals(id, transaction.getTransactionId());
        assertEquals(serial, transaction.getSerialNumber());
        TextElementPair recipient = transaction.getTransaction().getValues().get(1);
        assertEquals("Empfänger", recipient.getKey().getText());
        assertEquals("Max Müller", recipient.getValue().getText());
        assertTrue(transaction.getTransaction().getSignature().matches("[0-9]{8}"));
    }

    @Test
    public void validateCallApprovesWithTheTanOnly() throws Exception {
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMinutes(5));
        Transaction transaction = loadOne();

        assertErrorCode(api.validateTransaction(approval(transaction, "12345678")), -3);
        assertTrue(api.validateTransaction(approval(transaction, transaction.getTransaction().getSignature()))
                .blockingAwait(30, TimeUnit.SECONDS));
        assertTrue(api.getPendingApprovals().blockingFirst().isEmpty());
    }

    @Test
    public void rejectCallDeclinesTheTransactionOnce() throws Exception {
        bank.server.queuePending(serial, TEXT, "WEB_LOGIN", Duration.ofMinutes(5));
        Transaction transaction = loadOne();
        TransactionError decline = approval(transaction, transaction.getTransaction().getSignature());

        assertTrue(api.rejectTransaction(decline).blockingAwait(30, TimeUnit.SECONDS));
        // The transaction is gone: 404 comes as the HTTP error.
        api.rejectTransaction(decline).test().awaitDone(30, TimeUnit.SECONDS)
                .assertError(e -> e instanceof HttpException && ((HttpException) e).code() == 404);
    }

    @Test
    public void expiredTransactionIsAnsweredWithItsCode() throws Exception {
        long expiry = System.currentTimeMillis() + 2000;
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMillis(2000));
        Transaction transaction = loadOne();
        Thread.sleep(Math.max(0, expiry - System.currentTimeMillis() + 100));

        assertErrorCode(api.validateTransaction(approval(transaction, transaction.getTransaction().getSignature())), -5);
    }

    @Test
    public void unreachableServerEndsInTheNoBodyCode() throws Exception {
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMinutes(5));
        Transaction transaction = loadOne();
        bank.server.stop();

        // The token interceptor turns the failed connection into a 503 with an empty body.
        assertErrorCode(api.validateTransaction(approval(transaction, transaction.getTransaction().getSignature())), -999);
    }
}
