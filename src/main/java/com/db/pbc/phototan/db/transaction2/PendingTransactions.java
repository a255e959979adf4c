/*
 * Response type that adds a list of TransactionApproval items to BaseResponse.
 */
package com.db.pbc.phototan.db.transaction2;

import com.db.pbc.phototan.db.api.response.BaseResponse;

import java.util.List;

public class PendingTransactions extends BaseResponse {
    /**
     * No setter; stays null unless something fills it from outside.
     */
    private List<TransactionApproval> pendingTransactions;

    public List<TransactionApproval> getPendingTransactions() {
        return pendingTransactions;
    }
}
