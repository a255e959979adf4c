/*
 * Wraps the push SDK's callback-based registration in a Single. Each subscription to load calls
 * NotificationClient.register, and the listener emits either the received token or the
 * registration exception.
 */
package com.db.pbc.phototan.db.push;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.notification.client.NotificationClient;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationClientException;
import com.db.pbc.phototan.db.factory.challenge.LoaderFactory;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class NotificationTokenProvider implements LoaderFactory.Loader {

    private final Context context;

    public NotificationTokenProvider(Context context) {
        this.context = context;
    }

    @Override
    public Single<String> load() {
        return Single.create(emitter -> requestToken(emitter));
    }

    /**
     * Single.create routes anything thrown synchronously by register to the subscriber's onError,
     * so setup failures arrive the same way as listener failures.
     */
    private void requestToken(SingleEmitter<String> emitter) throws Throwable {
        NotificationClient.register(context, new NotificationClient.RegistrationListener() {
            @Override
            public void onRegistered(String token) {
                emitter.onSuccess(token);
            }

            @Override
            public void onRegistrationFailed(NotificationClientException notificationClientError) {
                emitter.onError(notificationClientError);
            }
        });
    }
}
