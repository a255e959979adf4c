/*
 * Request body for a transaction error: the serial from SerialRequest plus a transaction id and a
 * signature.
 */
package com.db.pbc.phototan.db.transaction2;

import com.db.pbc.phototan.db.api.response.SerialRequest;

public class TransactionError extends SerialRequest {

    public TransactionError(String serial, int transactionIdentifier, String signature) {
        super(serial);
        this.transactionIdentifier = transactionIdentifier;
        this.signature = signature;
    }

    /**
     * No getters, so these values leave the object only through reflection.
     */
    private int transactionIdentifier;

    private String signature;
}
