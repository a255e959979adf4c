package com.db.pbc.phototan.db.auth.settings;

import e.a.a.b.l;
import e.a.a.e.f_2;

/**
 * Ignores the timer's tick value and always returns the same check observable, so the check starts
 * only after the delay.
 */
public final class SignatureCheckMapper implements f_2<Long, l<Boolean>> {
    public final l<Boolean> observable;

    public SignatureCheckMapper(l<Boolean> observable) {
        this.observable = observable;
    }

    @Override
    public final l<Boolean> a(Long obj) throws Throwable {
        l<Boolean> checkSignatureWithBackendCheckIfTokenInvalidated;
        checkSignatureWithBackendCheckIfTokenInvalidated = observable;
        return checkSignatureWithBackendCheckIfTokenInvalidated;
    }
}
