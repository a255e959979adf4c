package com.db.pbc.phototan.db.provider.activation;

import android.content.Context;

import com.db.pbc.phototan.db.network.activation.ActivationManager;

import e.a.a.b.l;

public class ServiceClientProvider {

    public interface ServiceClient {
        e.a.a.b.b_2 createRequest(String tanWorkFlowId);
        l<String> post(String tanWorkFlowId, String pushToken, String httpMethod);
    }

    /**
     * The base URL is fixed here; each call builds a new client bound to the context.
     */
    public static ServiceClient create(Context context) {
        return new ActivationManager(context, "https://trxmapi.example/trxmapi/");
    }
}
