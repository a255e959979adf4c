package com.db.pbc.phototan.db.network;

import android.content.Context;
import android.text.TextUtils;

import com.db.pbc.phototan.db.api.phototan.model.TokenResult;
import com.db.pbc.phototan.db.security.session.SessionStore;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.UiUtils;

import io.reactivex.rxjava3.core.Single;

import libs.monitoring.agent.http.RequestTracer;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.HttpException;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

import timber.log.Timber;

/**
 * Adds a bearer token to every request outside auth/ and, on a 401, fetches a fresh token once and
 * retries.
 */
public class AuthTokenInterceptor implements Interceptor {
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
            Timber.e(e, "Unable to get auth token");
            return null;
        }
    }

    /**
     * Unauthorized errors are rethrown to the caller; any other failure becomes a synthetic 503
     * response so the chain still returns a response.
     */
    private Response handleError(Request request, Exception e) {
        if (UiUtils.isUnauthorizedError(e)) {
            throw (HttpException) e;
        }
        return errorResponse(request, e.getMessage());
    }

    // True when the URL lies outside the auth endpoints and so needs a bearer token
    private boolean isAuthPath(HttpUrl url) {
        return !url.toString().contains(PATH_AUTH);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            // An empty or unreadable stored token triggers a refresh before the first attempt, so
            // the request is never sent with an empty bearer.
            if (isAuthPath(request.url())) {
                String oldToken = fetchStoredToken();
                response = chain.proceed(withBearer(request,
                        TextUtils.isEmpty(oldToken) ? refreshToken() : oldToken));
            } else {
                response = chain.proceed(request);
            }
            // Only one retry is made; a second 401 is returned as is, which avoids a refresh loop.
            // The first response is closed before it, as OkHttp sends nothing while one is open.
            if (shouldRetryUnauthorized(request, response)) {
                response.close();
                response = chain.proceed(withBearer(request, refreshToken()));
            }
        } catch (Exception e) {
            Timber.w(e, "Internal error during communication");
            return handleError(request, e);
        }
        return response;
    }

    private boolean shouldRetryUnauthorized(Request request, Response response) {
        if (!response.isSuccessful() && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && isAuthPath(
                request.url())) {
            // Unauthorized outside the auth endpoints: refresh the token and retry
            return true;
        }
        return false;
    }

    private Response errorResponse(Request request, String message) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message(message != null ? message : "")
                .body(ResponseBody.create(MediaType.parse("application/json"), ""))
                .code(HttpURLConnection.HTTP_UNAVAILABLE)
                .build();
    }

    /**
     * A failed store is only reported; the fresh token is still used for this request.
     */
    private void storeToken(TokenResult tokenResult) {
        try {
            SessionStore.getInstance().setToken(tokenResult.getToken());
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Unable to store auth token");
        }
    }

    /**
     * Blocks the network thread until the challenge exchange finishes; that exchange goes through
     * auth/ paths so it does not re-enter the refresh here.
     */
    private String refreshToken() {
        Single<TokenResult> tokenFetch = CachedChallengeFetcher.getInstance().fetchChallenges(context);
        TokenResult tokenResult = tokenFetch.blockingGet();
        storeToken(tokenResult);
        return tokenResult.getToken();
    }

    private Request withBearer(Request request, String token) {
        Request.Builder model = request.newBuilder()
                .addHeader("Authorization", BEARER + token);

        RequestTracer.trace(model);

        return model.build();
    }
}
