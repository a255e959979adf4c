package com.db.pbc.phototan.db.factory.challenge;

import android.content.Context;

import com.db.pbc.phototan.db.push.NotificationTokenProvider;

import io.reactivex.rxjava3.core.Single;

/**
 * Hands out the token loader, keeping callers tied only to the Loader interface and not to the
 * class behind it.
 */
public class LoaderFactory {

    /**
     * Creates an instance of {@link Loader}, backed by {@link NotificationTokenProvider}.
     *
     * @param context On which we create instance of {@link Loader}.
     * @return Instance that can be used to load a notification token.
     */
    public static Loader create(final Context context) {
        // Each call builds a new provider bound to the given context; no instance is cached or
        // shared.
        return new NotificationTokenProvider(context);
    }

    /**
     * Loads the notification token.
     */
    public interface Loader {

        /**
         * Provides task to load an notification token.
         *
         * @return {@link Single} with loaded notification token.
         */
        Single<String> load();
    }
}
