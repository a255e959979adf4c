package com.db.pbc.phototan.db.api.transaction;

import com.db.pbc.phototan.db.api.response.BaseResponse;
import com.db.pbc.phototan.db.transaction2.PendingTransactions;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import com.db.pbc.phototan.db.transaction2.TransactionSerials;

import e.a.a.b.g_2;

import j.b0.a_2;
import j.b0.o;
import j.t;

/**
 * Transaction endpoints; validate and reject keep the HTTP status so error bodies can be parsed.
 */
public interface TransactionApi {
	@o("push/transactions/validate")
	g_2<t<BaseResponse>> validateTransaction(@a_2 TransactionError transaction);

	@o("push/transactions/reject")
	g_2<t<BaseResponse>> rejectTransaction(@a_2 TransactionError transaction);

	@o("push/transactions/pending")
	g_2<PendingTransactions> getPendingTransactions(@a_2 TransactionSerials transactionSerials);
}
