/*
 * Decides once per process whether the server rejects this app version. The first online check
 * calls the status endpoint, stores the raw response in CachedChallengeFetcher and records whether
 * it returned HTTP 426; later calls return that stored answer without a request. Offline checks
 * answer false without storing anything.
 */
package com.db.pbc.phototan.db.utils;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory;
import com.db.pbc.phototan.db.network.CachedChallengeFetcher;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;

import retrofit2.Response;
import io.reactivex.rxjava3.core.Single;

public class AppVersionChecker {

    private static final int HTTP_CODE_OUTDATED_VERSION = 426;
    /**
     * Lazily created singleton; the constructor reads Application's context, so that must be
     * available on first use.
     */
    private static AppVersionChecker appVersionChecker;

    public static AppVersionChecker getInstance() {
        if (appVersionChecker == null) {
            appVersionChecker = new AppVersionChecker();
        }
        return appVersionChecker;
    }

    private final NetworkConnectionChecker networkConnectionChecker;
    private boolean isChecked;
    private boolean isOutdated;

    private AppVersionChecker() {
        this.isChecked = false;
        this.isOutdated = false;
        this.networkConnectionChecker = new NetworkConnectionChecker(Application.getInstance().getContext());
    }

    private Response<ChallengeListResponse> cacheVersionResponse(Response<ChallengeListResponse> response) {
        CachedChallengeFetcher.getInstance().cacheResponse(response);
        return response;
    }

    public Single<Boolean> checkOutdated() {
        if (networkConnectionChecker.isConnected()) {
            // Set only by isOutdatedResponse, so an offline answer never sticks and a later online
            // call still fetches.
            if (isChecked) {
                return Single.just(isOutdated);
            } else {
                return AuthorisationClientFactory.create(Application.getInstance().getContext())
                    .fetchStatus()
                    .map(response -> cacheVersionResponse(response))
                    .map(response -> isOutdatedResponse(response));
            }
        } else {
            return Single.just(false);
        }
    }

    public boolean isOutdatedResponse(Response<ChallengeListResponse> response) {
        // 426 is HTTP Upgrade Required; any other code, including 5xx, counts as up to date and is
        // stored the same way.
        isOutdated = response.code() == HTTP_CODE_OUTDATED_VERSION;
        isChecked = true;
        return isOutdated;
    }
}
