/*
 * Factory for the activation service client, built from a Context and a base URL fixed in code.
 * The client returns reactive types: createRequest completes for a workflow id, and post emits a
 * single string.
 */
package com.db.pbc.phototan.db.provider.activation;

import android.content.Context;

import com.db.pbc.phototan.db.network.activation.ActivationManager;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public class ServiceClientProvider {

    public interface ServiceClient {
        Completable createRequest(String tanWorkFlowId);
        Single<String> post(String tanWorkFlowId, String pushToken, String httpMethod);
    }

    public static ServiceClient create(Context context) {
        // The base URL is hard-coded here, so changing the host means editing this line.
        return new ActivationManager(context, "https://trxmapi.example/trxmapi/");
    }
}
