/*
 * Implements the approval REST API over Retrofit. It validates or rejects a transaction, and it
 * fetches the pending transactions for the locally stored serials, turning each one into a
 * Transaction. Validate and reject share handleResponse: a successful body goes through
 * checkErrorCode and a failed reply through handleErrorResponse. Every failure, whether an HTTP
 * status or a non-zero error code, therefore ends as an exception in the stream. The completables
 * then drop the value and report only completion or error.
 */
package com.db.pbc.phototan.db.api.transaction;

import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;

import android.content.Context;

import com.db.pbc.phototan.db.error.ErrorCodeException;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.ApiClient;
import com.db.pbc.phototan.db.api.response.BaseResponse;
import com.db.pbc.phototan.db.api.response.ErrorResponse;
import com.db.pbc.phototan.db.transaction2.PendingTransactions;
import com.db.pbc.phototan.db.transaction2.TransactionApproval;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import com.db.pbc.phototan.db.transaction2.TransactionSerials;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class TransactionClient implements RestApiFactory.RestApi {
	private final TransactionApi apiService;

	public TransactionClient(Context context, String endpoint) {
		apiService = new ApiClient(context, endpoint).create(TransactionApi.class);
	}

	@Override
	public Completable rejectTransaction(TransactionError transaction) {
		return apiService.rejectTransaction(transaction)
				.map(this::handleResponse)
				.ignoreElements();
	}

	@Override
	public Completable validateTransaction(TransactionError transactionError) {
		return apiService.validateTransaction(transactionError)
				.map(this::handleResponse)
				.ignoreElements();
	}

	@Override
	public Observable<List<Transaction>> getPendingApprovals() {
		// buildPendingRequest runs when getPendingApprovals is called, so the serials are read
		// then, not at subscription.
		return apiService.getPendingTransactions(buildPendingRequest())
				.map(this::toTransactionList);
	}

	private List toTransactionList(PendingTransactions pendingTransactions) throws Throwable {
		List<Transaction> list = new ArrayList<>();
		// A missing pending list yields an empty list rather than an error.
		if (pendingTransactions.getPendingTransactions() != null) {
			for (TransactionApproval transactionApproval : pendingTransactions.getPendingTransactions()) {
				Transaction transaction = toTransaction(transactionApproval);
				list.add(transaction);
			}

		}
		return list;
	}

	/**
	 * Copies the approval field by field; the server type becomes the type key and the time
	 * becomes the date.
	 */
	private Transaction toTransaction(TransactionApproval transactionApproval) {
		return new Transaction.TransactionBuilder()
				.setTransactionId(transactionApproval.getTransactionId())
				.setName(transactionApproval.getName())
				.setSecureChannelMessage(transactionApproval.getSecureChannelMessage())
				.setApprovalText(transactionApproval.getApprovalText())
				.setTransactionTypeKey(transactionApproval.getType())
				.setDate(transactionApproval.getTime())
				.setPopup(transactionApproval.isPopup())
				.build();
	}

	private TransactionSerials buildPendingRequest() {
		List<String> serials = DeviceRepositoryProvider.create().getSerials();
		return new TransactionSerials(serials);
	}

	// 404 and 500 are passed on as HTTP errors; other codes carry an error code in the body
	private static BaseResponse handleErrorResponse(Response<BaseResponse> response) throws IOException {
		int statusCode = response.code();
		// Example: a 404 reaches the subscriber as HttpException carrying the response, while a
		// 400 whose body has errorCode 42 becomes ErrorCodeException(42).
		if (statusCode == HTTP_NOT_FOUND || statusCode == HTTP_INTERNAL_ERROR) {
			throw new HttpException(response);
		} else {
			ResponseBody errorBody;
			ErrorResponse errorResponse;
			String errorBodyString;

			errorBody = response.errorBody();
			// string() reads and closes the body, so it can be consumed only once; an IOException
			// here, or a Gson parse failure on non-JSON text, propagates from map as an error.
			errorBodyString = errorBody.string();
			errorResponse = new Gson().fromJson(errorBodyString, ErrorResponse.class);

			// An empty error body, as in the 503 the token interceptor makes of a failed call,
			// parses as null and counts as no error body.
			throw new ErrorCodeException(errorResponse == null ? -999 : errorResponse.getErrorCode());
		}
	}

	private BaseResponse handleResponse(Response<BaseResponse> response) throws IOException {
		// Retrofit sets body only for 2xx replies and errorBody only for others, so this separates
		// success from HTTP failure; a 2xx without a body, such as 204, falls to the last branch.
		if (response.body() != null) {
			return checkErrorCode(response.body());
		} else if (response.errorBody() != null) {
			return handleErrorResponse(response);
		} else {
			// neither a body nor an error body
			throw new ErrorCodeException(-999);
		}
	}

	private BaseResponse checkErrorCode(BaseResponse baseResponse) {
		// ErrorCodeException is unchecked, since no throws clause is declared; a 200 reply with
		// errorCode 7 still fails the stream.
		if (baseResponse.getErrorCode() != 0) {
			throw new ErrorCodeException(baseResponse.getErrorCode());
		}
		return baseResponse;
	}

}
