/*
 * Push registration client that passes one fixed service base address to its superclass and adds
 * nothing else.
 */
package com.db.pbc.phototan.db.push;

import android.content.Context;

import com.db.pbc.phototan.db.api.push.PushRegistrationClient;

public class MfaMobileServiceClient extends PushRegistrationClient {

    public MfaMobileServiceClient(Context context) {
        super(context, "https://authorisation-platform.example/mfa-mobile-service/api/v2/");
    }
}
