/*
 * Presenter contract for the review screen: one call sends the push approval, and the other, as
 * implemented, sends a rejection.
 */
package com.db.pbc.phototan.db.activities.transactionreview;

import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.mvp.Presenter;

public interface TransactionReviewPresenter extends Presenter {
    void approvePush(Transaction pendingTransaction);
    void approveWithOtp(Transaction pendingTransaction);

}
