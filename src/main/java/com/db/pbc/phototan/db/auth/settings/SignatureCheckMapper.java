/*
 * Turns the tick of a Single.timer into a fixed Single<Boolean> given at construction and ignores
 * the tick value. Used with flatMap, it subscribes to the held backend check only after the delay
 * has elapsed.
 */
package com.db.pbc.phototan.db.auth.settings;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

public final class SignatureCheckMapper implements Function<Long, Single<Boolean>> {
    public final Single<Boolean> observable;

    public SignatureCheckMapper(Single<Boolean> observable) {
        this.observable = observable;
    }

    @Override
    public final Single<Boolean> apply(Long obj) throws Throwable {
        Single<Boolean> checkSignatureWithBackendCheckIfTokenInvalidated;
        checkSignatureWithBackendCheckIfTokenInvalidated = observable;
        return checkSignatureWithBackendCheckIfTokenInvalidated;
    }
}
