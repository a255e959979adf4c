/*
 * Sends the review screen's approval or rejection for a pending transaction and maps the outcome
 * onto view callbacks. Both public actions go through sendApproval. sendApproval checks
 * connectivity and requires a registered device for the transaction's serial number. It then
 * builds the request from the serial number, id and signature, and runs the REST call on the io
 * scheduler with results delivered on the main thread. Each subscription is added to the inherited
 * disposables container.
 */
package com.db.pbc.phototan.db.activities.transactionreview;

import com.db.pbc.phototan.db.error.ErrorCodeException;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.UiUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;
import timber.log.Timber;

public class TransactionReviewPresenterImpl extends BasePresenter<TransactionReviewView>
        implements TransactionReviewPresenter {

    private final RestApiFactory.RestApi transactionService;
    private final NetworkConnectionChecker connectionChecker;

    TransactionReviewPresenterImpl(final TransactionReviewView view, final RestApiFactory.RestApi service,
                                   final NetworkConnectionChecker connectionChecker) {
        super(view);
        this.transactionService = service;
        this.connectionChecker = connectionChecker;
    }

    @Override
    public void start() {

    }

    @Override
    public void approvePush(Transaction pendingTransaction) {
        // The start event is logged before the connectivity check, so it is recorded even when the
        // device is offline.
        AnalyticsEvents.logEvent("PushApproval");
        sendApproval(pendingTransaction,
                transactionService::validateTransaction,
                () -> onApprovalSuccess());
    }

    /**
     * Runs on the main thread because of observeOn, so it can call the view directly.
     */
    private void onApprovalSuccess() {
        AnalyticsEvents.logEvent("PushApprovalSuccessful");
        view.showCompleteInfo();
    }

    @Override
    public void approveWithOtp(Transaction pendingTransaction) {
        // Uses the reject endpoint, and success calls view.onClose. No start or success event is
        // logged here, but failures still log the PushApproval error events in onApprovalError.
        sendApproval(pendingTransaction,
                transactionService::rejectTransaction,
                view::onClose);
    }

    private void sendApproval(Transaction pendingTransaction,
                              Function<TransactionError, Completable> approvalCall, Action onSuccess) {
        // When offline, nothing is sent: the dialog is shown and the approve progress on the
        // details screen is stopped.
        if (!connectionChecker.isConnected()) {
            view.showNoInternetDialog();
            view.closeTransactionDetails();
            return;
        }
        try {
            // only send the approval when a device is registered for this serial number
            if (DeviceRepositoryProvider.create().findDevice(pendingTransaction.getSerialNumber()) != null) {
                // If no device matches, the method ends with no view callback at all, so the
                // screen keeps its current state.
                TransactionError request = buildApprovalRequest(pendingTransaction);
                // A synchronous throw from apply, or from the device lookup above, lands in the
                // catch block rather than in onApprovalError.
                final Disposable disposable = approvalCall.apply(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onSuccess, error -> onApprovalError(error));
                disposables.add(disposable);
            }
        } catch (Throwable throwable) {
            Timber.e(throwable, "error when generating OTP");
            view.showGeneralError();
        }
    }

    /**
     * Asynchronous failures of the REST call arrive here on the main thread.
     */
    private void onApprovalError(final Throwable e) {
        // error code -5 means the transaction has expired
        if (e instanceof ErrorCodeException && ((ErrorCodeException) e).getErrorCode() == -5) {
            AnalyticsEvents.logEvent("PushApprovalErrorTimeout");
            view.showExpiredError();
        } else {
            AnalyticsEvents.logEvent("PushApprovalErrorTechnical");
            handleApprovalError(e);
        }
    }

    private void handleApprovalError(final Throwable e) {

        // The order of checks decides the outcome: an error that matches both UiUtils checks is
        // handled as a server error and shows showNetworkError.
        if (UiUtils.isServerError(e)) {
            view.showNetworkError();
        } else if (UiUtils.isNotFoundError(e)) {
            view.showServerError();
        } else {
            view.showGeneralError();
        }
    }

    /**
     * Builds the request from the serial number, the transaction id and the nested transaction's
     * signature.
     */
    private TransactionError buildApprovalRequest(Transaction pendingTransaction) {
        return new TransactionError(pendingTransaction.getSerialNumber(),
                pendingTransaction.getTransactionId(),
                pendingTransaction.getTransaction().getSignature());
    }
}
