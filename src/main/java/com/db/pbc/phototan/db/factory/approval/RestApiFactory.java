package com.db.pbc.phototan.db.factory.approval;

import android.content.Context;

import com.db.pbc.phototan.db.api.transaction.TransactionClient;
import com.db.pbc.phototan.db.transaction2.TransactionError;
import com.db.pbc.phototan.db.message.Transaction;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Hands out the REST client for approvals, built against a fixed base URL.
 */
public class RestApiFactory {

    /**
     * Creates a instance of {@link RestApi}.
     *
     * @param context Passed to the created client.
     * @return An instance that can be used to call REST API.
     */
    public static RestApi create(final Context context) {
        // The base URL ends with a slash, which relative endpoint paths need to resolve beneath
        // it.
        return new TransactionClient(context, "https://platform.example/mfa-mobile-service/api/v2/");
    }

    /**
     * REST operations on pending approvals; each call returns a task that has to be subscribed to
     * before it does anything.
     */
    public interface RestApi {

        /**
         * Will make a rest call to approval api to get list of pending approvals belonging to user.
         *
         * @return {@link Observable} that eventually loads a list of {@link Transaction}.
         */
        Observable<List<Transaction>> getPendingApprovals();

        /**
         * Will make a rest call to invoke approval api to validate a transaction.
         *
         * @param request containing information about the transaction.
         * @return {@link Completable} without result, eventually completes.
         */
        Completable validateTransaction(final TransactionError request);

        /**
         * Will make a rest call to invoke approval api to reject a transaction.
         *
         * @param request containing information about the transaction.
         * @return {@link Completable} without result, eventually completes.
         */
        Completable rejectTransaction(final TransactionError request);
    }
}
