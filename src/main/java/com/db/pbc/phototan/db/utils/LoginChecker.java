/*
 * Asks the server whether the app is authenticated, or whether a PIN is accepted, by fetching
 * challenges through one authorisation client made at construction. Each check maps the fetched
 * TokenResult to true only when both it and its token are non-null. Without a network connection
 * both checks answer false at once without a request, so false does not tell offline apart from
 * rejected.
 */
package com.db.pbc.phototan.db.utils;

import android.content.Context;

import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory;
import com.db.pbc.phototan.db.network.ChallengeFetcher;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.network.SignedChallengeFetcher;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import io.reactivex.rxjava3.core.Single;

public class LoginChecker {

    private final AuthorisationClientFactory.AuthorisationClient authenticationService;
    private final NetworkConnectionChecker networkConnectionChecker;

    public LoginChecker(Context context) {
        this.networkConnectionChecker = new NetworkConnectionChecker(context);
        this.authenticationService = AuthorisationClientFactory.create(context);
    }

    private boolean isResultValid(TokenResult tokenResult) {
        return tokenResult != null && tokenResult.getToken() != null;
    }

    public Single<Boolean> checkAuthenticated() {
        if (networkConnectionChecker.isConnected()) {
            // The connection is checked when the Single is built, not when it is subscribed.
            return new ChallengeFetcher().fetchChallengesFrom(authenticationService)
                    .map(tokenResult -> isResultValid(tokenResult));
        } else {
            return Single.just(false);
        }
    }

    public Single<Boolean> checkCredentials(String pin) {
        if (networkConnectionChecker.isConnected()) {
            SignedChallengeFetcher signedChallengeFetcher = new SignedChallengeFetcher();
            // A new fetcher per call; the PIN goes to it unchanged.
            return signedChallengeFetcher.fetchSignedChallenges(authenticationService, pin)
                    .map(tokenResult -> isResultValid(tokenResult));
        } else {
            return Single.just(false);
        }
    }
}
