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

import e.a.a.e.a_2;

/**
 * Sends approval requests off the main thread, keeps them in compositeDisposable, and turns each
 * failure into one of the view's error screens.
 */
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
        AnalyticsEvents.logEvent("PushApproval");
        sendApproval(pendingTransaction,
                transactionService::approvePush,
                () -> onApprovalSuccess());
    }

    private void onApprovalSuccess() {
        AnalyticsEvents.logEvent("PushApprovalSuccessful");
        view.showCompleteInfo();
    }

    @Override
    public void approveWithOtp(Transaction pendingTransaction) {
        sendApproval(pendingTransaction,
                transactionService::approveWithOtp,
                view::onClose);
    }

    private void sendApproval(Transaction pendingTransaction,
                              e.a.a.e.f_2<TransactionError, e.a.a.b.b_2> approvalCall, a_2 onSuccess) {
        // With no connection nothing is sent; the approve progress is stopped so the user can try
        // again.
        if (!connectionChecker.isConnected()) {
            view.showNoInternetDialog();
            view.closeTransactionDetails();
            return;
        }
        try {
            // only send the approval when a device is registered for this serial number
            if (DeviceRepositoryProvider.create().findDevice(pendingTransaction.getSerialNumber()) != null) {
                TransactionError request = buildApprovalRequest(pendingTransaction);
                // The call runs on one scheduler and its result is observed on another, so the
                // view callbacks happen on the observer's scheduler.
                final e.a.a.c.c_2 disposable = approvalCall.a(request)
                        .r(e.a.a.i.a_2.b())
                        .l(e.a.a.a.b.b_2.b())
                        .p(onSuccess, error -> onApprovalError(error));
                // The subscription is kept in compositeDisposable so it can be disposed with the
                // presenter.
                compositeDisposable.c(disposable);
            }
        } catch (Throwable throwable) {
            k.a.a_2.d(throwable, "error when generating OTP");
            view.showGeneralError();
        }
    }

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

        // Server errors show the network message and not-found errors show the server message.
        if (UiUtils.isServerError(e)) {
            view.showNetworkError();
        } else if (UiUtils.isNotFoundError(e)) {
            view.showServerError();
        } else {
            view.showGeneralError();
        }
    }

    /**
     * The request carries the serial number, the transaction id and the transaction's data.
     */
    private TransactionError buildApprovalRequest(Transaction pendingTransaction) {
        return new TransactionError(pendingTransaction.getSerialNumber(),
                pendingTransaction.getTransactionId(),
                pendingTransaction.getTransaction().getData());
    }
}
