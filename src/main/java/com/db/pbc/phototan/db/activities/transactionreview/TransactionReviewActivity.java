/*
 * Hosts the review of one pending transaction. onCreate reads the transaction and a back-to-home
 * flag from the intent, builds the presenter with the REST API and a connectivity checker, and
 * shows a TransactionFragment in the container. Fragment callbacks route approve and decline
 * actions to the presenter. The presenter reports back through the view methods, which swap in an
 * error or info fragment, show an offline dialog or stop the approve progress. Leaving the screen
 * goes through startScreen, which starts HomeActivity with a slide-out and finishes this activity
 * together with those below it in the task affinity.
 */
package com.db.pbc.phototan.db.activities.transactionreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.base.BaseActivity;
import com.db.pbc.phototan.db.binding.ActivityTransactionReviewBinding;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.ui.error.popup.PendingOfflineDialog;
import com.db.pbc.phototan.db.transaction.error.TransactionErrorFragment;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.transaction.TransactionFragment;
import com.db.pbc.phototan.db.transaction.TransactionListener;

public class TransactionReviewActivity extends BaseActivity implements TransactionReviewView, TransactionListener,
        TransactionErrorFragment.TransactionErrorListener {

    /**
     * Tag under which the transaction fragment is added, so closeTransactionDetails can look it up
     * again later.
     */
    private static final String TRANSACTION_FRAGMENT_TAG = "transaction_fragment_tag";

    private static final String EXTRA_TRANSACTION = "transaction";
    private static final String EXTRA_BACK_TO_HOME = "extra_back_to_home";
    private TransactionReviewPresenter presenter;
    private Transaction pendingTransaction;
    /**
     * Fragment manager tag for the offline dialog shown by showNoInternetDialog.
     */
    private static final String DIALOG_PENDING_TRANSACTION_NO_INTERNET = "dialog_pending_transaction_no_internet";
    private boolean backToHome;

    /**
     * Builds the launch intent with the transaction as a parcelable extra. onCreate needs that
     * extra, because it calls getTransaction on the value it reads without a null check.
     */
    public static Intent createIntent(final Context context, final Transaction pendingTransaction,
                                      final boolean backToHome) {
        final Intent intent = new Intent(context, TransactionReviewActivity.class);
        intent.putExtra(EXTRA_TRANSACTION, pendingTransaction);
        intent.putExtra(EXTRA_BACK_TO_HOME, backToHome);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityTransactionReviewBinding.inflate(getLayoutInflater()).getRoot());
        // Defaults to false when the extra is absent.
        backToHome = getIntent().getBooleanExtra(EXTRA_BACK_TO_HOME, false);
        presenter = new TransactionReviewPresenterImpl(
                this,
                RestApiFactory.create(this),
                new NetworkConnectionChecker(this)
        );
        pendingTransaction = getIntent().getParcelableExtra(EXTRA_TRANSACTION);
        // The fragment is tagged for closeTransactionDetails and is told that the transaction came
        // from a notification.
        addFragmentWithTag(TransactionFragment.newInstance(pendingTransaction.getTransaction(),
                TransactionFragment.TransactionSource.NOTIFICATION), TRANSACTION_FRAGMENT_TAG);
    }

    @Override
    protected void onPause() {
        // The presenter is stopped before the base pause runs, and the base pause then starts the
        // session timer.
        presenter.stop();
        super.onPause();
    }

    @Override
    public void onTransactionApproved() {
        // The boolean extra tells HomeActivity that an approval has just completed. With popup set
        // to true, startScreen finishes this task's affinity after starting it.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("transaction_approved", true);
        startScreen(intent, TransitionType.SLIDE_OUT, true);
    }

    @Override
    public void onTransactionDeclined() {
        // Decline goes through approveWithOtp, which calls the reject endpoint. On success it
        // calls onClose, which ends in onErrorAcknowledged.
        this.presenter.approveWithOtp(this.pendingTransaction);
    }

    @Override
    public void onClose() {
        onErrorAcknowledged();
    }

    /**
     * Reached from the error fragment listener and from onClose after a successful rejection.
     */
    @Override
    public void onErrorAcknowledged() {
        if (backToHome) {
            startScreen(new Intent(this, HomeActivity.class), TransitionType.SLIDE_OUT, true);
        } else {
            goHome();
        }
    }

    @Override
    public void onTransactionApproved2() {
        // Sends the approval for the transaction read in onCreate. The result arrives later as
        // showCompleteInfo, one of the error callbacks, or the offline dialog.
        presenter.approvePush(pendingTransaction);
    }

    @Override
    public void onTransactionCancelled() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back navigation does not return to a previous screen. goHome starts HomeActivity and
        // finishes the task's activities instead.
        goHome();
    }

    private void goHome() {
        startScreen(new Intent(this, HomeActivity.class), TransitionType.SLIDE_OUT, true);
    }

    @Override
    public void showExpiredError() {
        showError(getString(R.string.error_header_important_notice), getString(R.string.pending_error_expired));
    }

    @Override
    public void showGeneralError() {
        showError(getString(R.string.error_header_important_notice), getString(R.string.pending_error_general));
    }

    @Override
    public void showServerError() {
        showError(getString(R.string.error_header_important_notice), getString(R.string.error_server));
    }

    @Override
    public void showNetworkError() {
        // The presenter calls this for errors that UiUtils.isServerError matches.
        showError(getString(R.string.error_header_important_notice), getString(R.string.error_server));
    }

    @Override
    public void showCompleteInfo() {
        // Replaces the transaction fragment in the container with an INFO-type fragment built
        // through newInstanceWithApproval.
        showFragment(TransactionErrorFragment.newInstanceWithApproval(
                getString(R.string.pending_info_title),
                getString(R.string.pending_info_complete),
                TransactionErrorFragment.TransactionErrorType.INFO,
                true));
    }

    private void showError(String title, String message) {
        TransactionErrorFragment transactionErrorFragment = TransactionErrorFragment.newInstance(title, message,
                TransactionErrorFragment.TransactionErrorType.ERROR);
        showFragment(transactionErrorFragment);
    }

    /**
     * Replaces the current fragment in R.id.fragment_container with a slide-left animation and
     * sets no tag. closeTransactionDetails acts only while the tagged transaction fragment is
     * still visible.
     */
    private void showFragment(final Fragment fragment) {
        SlideFragmentTransaction transaction =
                new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, true);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    @Override
    public void showNoInternetDialog() {
        PendingOfflineDialog.newInstance().show(this.getSupportFragmentManager(), DIALOG_PENDING_TRANSACTION_NO_INTERNET);
    }

    @Override
    public void closeTransactionDetails() {
        // Called by the presenter when offline. A null result or a hidden fragment skips the cast,
        // for example once an error or info fragment has replaced the transaction fragment.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(TRANSACTION_FRAGMENT_TAG);
        if (frag != null && frag.isVisible()) {
            ((TransactionFragment) frag).stopApproveProgress();
        }
    }
}
