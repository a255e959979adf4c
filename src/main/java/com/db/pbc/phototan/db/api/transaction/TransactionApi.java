/*
 * Retrofit declaration of the transaction calls. Validate and reject return the raw Response, so
 * HTTP error statuses arrive as values for TransactionClient to inspect. The pending call fails
 * its Observable on such statuses.
 */
package com.db.pbc.phototan.db.api.transaction;

import com.db.pbc.phototan.db.api.response.BaseResponse;
import com.db.pbc.phototan.db.transaction2.PendingTransactions;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import com.db.pbc.phototan.db.transaction2.TransactionSerials;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TransactionApi {
	@POST("push/transactions/validate")
	Observable<Response<BaseResponse>> validateTransaction(@Body TransactionError transaction);

	@POST("push/transactions/reject")
	Observable<Response<BaseResponse>> rejectTransaction(@Body TransactionError transaction);

	@POST("push/transactions/pending")
	Observable<PendingTransactions> getPendingTransactions(@Body TransactionSerials transactionSerials);
}
