/*
 * Host callbacks for a transaction's decline, approval or cancellation.
 */
package com.db.pbc.phototan.db.transaction;

public interface TransactionListener {
    void onTransactionDeclined();
    void onTransactionApproved2();
    void onTransactionCancelled();
}
