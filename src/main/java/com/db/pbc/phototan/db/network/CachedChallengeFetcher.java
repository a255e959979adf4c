package com.db.pbc.phototan.db.network;

import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory.AuthorisationClient;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeItem;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;

/**
 * Process-wide singleton; getInstance is not synchronized, so two threads calling it first at once
 * may each build an instance.
 */
public class CachedChallengeFetcher extends ChallengeFetcher {

    private static CachedChallengeFetcher instance;
    private Response<ChallengeListResponse> challengesResponse;

    private CachedChallengeFetcher() {
        // Use getInstance()
    }

    public static CachedChallengeFetcher getInstance() {
        if (instance == null) {
            instance = new CachedChallengeFetcher();
        }
        return instance;
    }

    /**
     * The cached field is cleared before the chain runs, so even a cached response that fails
     * checkResponse is not served a second time.
     */
    @Override
    Observable<ChallengeItem> loadChallenges(AuthorisationClient client) {
        // A cached response is served once, afterwards the challenges are loaded again
        if (challengesResponse != null) {
            Single<Response<ChallengeListResponse>> response = Single.just(challengesResponse);
            challengesResponse = null;
            return response.map(this::checkResponse)
                    .flattenAsObservable(ChallengeListResponse::getChallenges);
        }

        return super.loadChallenges(client);
    }

    /**
     * Only a 200 response is kept; any other code leaves an earlier cached response in place.
     */
    public void cacheResponse(Response<ChallengeListResponse> challengeResponse) {
        if (challengeResponse.code() == 200) {
            challengesResponse = challengeResponse;
        }
    }
}
