package com.db.pbc.phototan.db.network;

import android.content.Context;
import android.text.TextUtils;

import com.db.pbc.phototan.db.api.phototan.model.TokenResult;
import com.db.pbc.phototan.db.security.session.SessionStore;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.UiUtils;

import d.a.a.a.n.c_2;

import e.a.a.b.l;

import g.a0;
import g.b0;
import g.e0;
import g.g0;
import g.i0;
import g.j0;
import g.z;

import java.io.IOException;
import java.net.HttpURLConnection;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Adds a bearer token to every request outside auth/ and, on a 401, fetches a fresh token once and
 * retries.
 */
public class AuthTokenInterceptor implements a0 {
    private static final String BEARER = "Bearer ";
    private static final String PATH_AUTH = "auth/";

    private final Context context;

    AuthTokenInterceptor(Context context) {
        this.context = context;
    }

    private String fetchStoredToken() {
        try {
            return SessionStore.getInstance().getToken();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            k.a.a_2.d(e, "Unable to get auth token");
            return null;
        }
    }

    /**
     * Unauthorized errors are rethrown to the caller; any other failure becomes a synthetic 503
     * response so the chain still returns a response.
     */
    private i0 handleError(g0 request, Exception e) {
        if (UiUtils.isUnauthorizedError(e)) {
            throw (j.j_2) e;
        }
        return errorResponse(request, e.getMessage());
    }

    // True when the URL lies outside the auth endpoints and so needs a bearer token
    private boolean isAuthPath(z url) {
        return !url.toString().contains(PATH_AUTH);
    }

    @Override
    public i0 a(a0.a_2 chain) throws IOException {
        g0 request = chain.b();
        i0 response;
        try {
            // An empty or unreadable stored token triggers a refresh before the first attempt, so
            // the request is never sent with an empty bearer.
            if (isAuthPath(request.i())) {
                String oldToken = fetchStoredToken();
                response = chain.e(withBearer(request,
                        TextUtils.isEmpty(oldToken) ? refreshToken() : oldToken));
            } else {
                response = chain.e(request);
            }
        } catch (Exception e) {
            k.a.a_2.b(e, "Internal error during communication");
            return handleError(request, e);
        }
        // Only one retry is made; a second 401 is returned as is, which avoids a refresh loop.
        return shouldRetryUnauthorized(request, response)
                ? chain.e(withBearer(request, refreshToken()))
                : response;
    }

    private boolean shouldRetryUnauthorized(g0 request, i0 response) {
        if (!response.X() && response.e() == HttpURLConnection.HTTP_UNAUTHORIZED && isAuthPath(
                request.i())) {
            // Unauthorized outside the auth endpoints: refresh the token and retry
            return true;
        }
        return false;
    }

    private i0 errorResponse(g0 request, String message) {
        return new i0.a_2()
                .q(request)
                .o(e0.HTTP_1_1)
                .l(message)
                .b(j0.O(b0.d("application/json"), ""))
                .g(HttpURLConnection.HTTP_UNAVAILABLE)
                .c();
    }

    /**
     * A failed store is only reported; the fresh token is still used for this request.
     */
    private void storeToken(TokenResult tokenResult) {
        try {
            SessionStore.getInstance().setToken(tokenResult.getToken());
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            k.a.a_2.d(e, "Unable to store auth token");
        }
    }

    /**
     * Blocks the network thread until the challenge exchange finishes; that exchange goes through
     * auth/ paths so it does not re-enter the refresh here.
     */
    private String refreshToken() {
        l<TokenResult> tokenFetch = CachedChallengeFetcher.getInstance().fetchChallenges(context);
        TokenResult tokenResult = tokenFetch.b();
        storeToken(tokenResult);
        return tokenResult.getToken();
    }

    private g0 withBearer(g0 request, String token) {
        g0.a_2 model = request.g()
                .a("Authorization", BEARER + token);

        c_2.a(model);

        return model.b();
    }
}
