/*
 * Callbacks the review presenter uses to show outcomes and errors, show the offline dialog, or
 * stop the details screen's progress.
 */
package com.db.pbc.phototan.db.activities.transactionreview;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface TransactionReviewView extends ScreenView {

    void showCompleteInfo();

    void showExpiredError();

    void showGeneralError();

    void closeTransactionDetails();

    void showServerError();

    void onClose();

    void showNetworkError();

    void showNoInternetDialog();

}
