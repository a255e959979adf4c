package com.db.pbc.phototan.db.activities.pendingtransactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.transactionreview.TransactionReviewActivity;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pending transactions queued at the bank's server stand-in, opened from home or from a push, and
 * approved or declined; the error screens of the list and of the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingTransactionsTest {
    private static final String TEXT = "Überweisung&Empfänger=Max Müller&Betrag=100,00 EUR";

    private final Application application = RuntimeEnvironment.getApplication();
    private LocalBank bank;
    private String serial;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
        serial = bank.activate();
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    private static String shown(Activity activity) throws InterruptedException {
        Screen.await(() -> activity.findViewById(R.id.tv_error_info) != null);
        return ((TextView) activity.findViewById(R.id.tv_error_info)).getText().toString();
    }

    private void offline() {
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private List<Transaction> pending() {
        return RestApiFactory.create(application).getPendingApprovals().blockingFirst();
    }

    private TransactionReviewActivity review(Transaction transaction) {
        return Robolectric.buildActivity(TransactionReviewActivity.class,
                TransactionReviewActivity.createIntent(application, transaction, true)).setup().get();
    }

    @Test
    public void pendingFromHomeIsReviewedAndApproved() throws Exception {
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMinutes(5));
        Screen.home(null).findViewById(R.id.inc_transactions_button).performClick();
        Screen.started(PendingTransactionsActivity.class);
        TransactionReviewActivity review = Screen.started(TransactionReviewActivity.class);
        assertTrue(Screen.text(review).contains("Empfänger\nMax Müller\nBetrag\n100,00 EUR\n"));

        review.findViewById(R.id.bt_approve).performClick();
        assertEquals(application.getString(R.string.pending_info_complete), shown(review));
        assertTrue(pending().isEmpty());
    }

    @Test
    public void pendingFromAPushIsDeclined() throws Exception {
        Screen.home(null);
        bank.server.queuePending(serial, TEXT, "WEB_LOGIN", Duration.ofMinutes(5));
        Intent push = new Intent(application, PendingTransactionsActivity.class)
                .setType(PendingTransactionsActivity.NOTIFICATION_ACTIVITY_TAG);
        Robolectric.buildActivity(PendingTransactionsActivity.class, push).setup();
        TransactionReviewActivity review = Screen.started(TransactionReviewActivity.class);

        TextView decline = review.findViewById(R.id.bt_decline);
        assertEquals(application.getString(R.string.general_decline), decline.getText().toString());
        decline.performClick();
        Screen.started(HomeActivity.class);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void answerErrorsShowTheirScreens() throws Exception {
        Screen.home(null);
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofSeconds(3));
        Transaction transaction = pending().get(0);
        TransactionReviewActivity review = review(transaction);
        Thread.sleep(3000);
        review.findViewById(R.id.bt_approve).performClick();
        assertEquals(application.getString(R.string.pending_error_expired), shown(review));

        // approved once, the transaction is gone: 404
        bank.server.queuePending(serial, TEXT, "WEB_PAYMENT_TRANSACTION", Duration.ofMinutes(5));
        transaction = pending().get(0);
        for (int answer : new int[] {R.string.pending_info_complete, R.string.error_server}) {
            review = review(transaction);
            review.findViewById(R.id.bt_approve).performClick();
            assertEquals(application.getString(answer), shown(review));
        }

        bank.server.stop();
        review = review(transaction);
        review.findViewById(R.id.bt_approve).performClick();
        assertEquals(application.getString(R.string.pending_error_general), shown(review));

        offline();
        TransactionReviewActivity offline = review(transaction);
        offline.findViewById(R.id.bt_approve).performClick();
        Screen.await(() -> offline.getSupportFragmentManager()
                .findFragmentByTag("dialog_pending_transaction_no_internet") != null);
    }

    @Test
    public void listErrorsShowTheirScreens() throws Exception {
        PinLogoutTimer.getInstance().grantAuthorisation();
        PendingTransactionsActivity unregistered = Robolectric.buildActivity(PendingTransactionsActivity.class).setup().get();
        assertEquals(application.getString(R.string.pending_error_unregistered_message), shown(unregistered));

        Screen.home(null);
        bank.server.stop();
        PendingTransactionsActivity unreachable = Robolectric.buildActivity(PendingTransactionsActivity.class).setup().get();
        assertTrue(shown(unreachable).startsWith("HTTP 503"));

        offline();
        PendingTransactionsActivity offline = Robolectric.buildActivity(PendingTransactionsActivity.class).setup().get();
        assertEquals(application.getString(R.string.pending_error_offline_message), shown(offline));
    }
}
