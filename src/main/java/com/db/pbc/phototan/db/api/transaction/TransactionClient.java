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

import d.b.b.f_2;

import e.a.a.b.b_2;
import e.a.a.b.g_2;

import g.j0;

import j.j_2;
import j.t;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction client that turns HTTP and body error codes into exceptions and maps pending
 * approvals to Transaction objects.
 */
public class TransactionClient implements RestApiFactory.RestApi {
	private final TransactionApi apiService;

	public TransactionClient(Context context, String endpoint) {
		apiService = new ApiClient(context, endpoint).create(TransactionApi.class);
	}

	/**
	 * Completes only when handleResponse finds no error; otherwise the stream fails with the
	 * thrown exception.
	 */
	@Override
	public b_2 rejectTransaction(TransactionError transaction) {
		return apiService.rejectTransaction(transaction)
				.s(this::handleResponse)
				.q();
	}

	@Override
	public b_2 validateTransaction(TransactionError transactionError) {
		return apiService.validateTransaction(transactionError)
				.s(this::handleResponse)
				.q();
	}

	@Override
	public g_2<List<Transaction>> getPendingApprovals() {
		return apiService.getPendingTransactions(buildPendingRequest())
				.s(this::toTransactionList);
	}

	/**
	 * A null pending list yields an empty result, never null.
	 */
	private List toTransactionList(PendingTransactions pendingTransactions) throws Throwable {
		List<Transaction> list = new ArrayList<>();
		if (pendingTransactions.getPendingTransactions() != null) {
			for (TransactionApproval transactionApproval : pendingTransactions.getPendingTransactions()) {
				Transaction transaction = toTransaction(transactionApproval);
				list.add(transaction);
			}

		}
		return list;
	}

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

	/**
	 * Pending transactions are requested for every serial stored on the device.
	 */
	private TransactionSerials buildPendingRequest() {
		List<String> serials = DeviceRepositoryProvider.create().getSerials();
		return new TransactionSerials(serials);
	}

	// 404 and 500 are passed on as HTTP errors; other codes carry an error code in the body
	private static BaseResponse handleErrorResponse(t<BaseResponse> response) {
		// 404 and 500 are rethrown with the whole response so callers can tell them apart from
		// coded errors.
		int statusCode = response.b();
		if (statusCode == HTTP_NOT_FOUND || statusCode == HTTP_INTERNAL_ERROR) {
			throw new j_2(response);
		} else {
			j0 errorBody;
			ErrorResponse errorResponse;
			String errorBodyString;

			errorBody = response.d();
			errorBodyString = errorBody.a();
			// The error body must parse as ErrorResponse; its errorCode becomes the exception
			// code.
			errorResponse = new f_2().h(errorBodyString, ErrorResponse.class);

			throw new ErrorCodeException(errorResponse.getErrorCode());
		}
	}

	/**
	 * A body wins over an error body; only a body with error code 0 counts as success.
	 */
	private BaseResponse handleResponse(t<BaseResponse> response) {
		if (response.a() != null) {
			return checkErrorCode(response.a());
		} else if (response.d() != null) {
			return handleErrorResponse(response);
		} else {
			// neither a body nor an error body
			throw new ErrorCodeException(-999);
		}
	}

	/**
	 * Error code 0 means success; any other value, negative included, is thrown.
	 */
	private BaseResponse checkErrorCode(BaseResponse baseResponse) {
		if (baseResponse.getErrorCode() != 0) {
			throw new ErrorCodeException(baseResponse.getErrorCode());
		}
		return baseResponse;
	}

}
