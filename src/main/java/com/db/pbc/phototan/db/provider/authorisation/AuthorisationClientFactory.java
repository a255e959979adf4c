/*
 * Factory for the authorisation client, built from a Context and a fixed API base URL. fetchStatus
 * emits the raw Retrofit Response wrapping a challenge list, so the HTTP status and headers stay
 * visible. requestAuthorisation sends a serials request and emits the token result directly.
 */
package com.db.pbc.phototan.db.provider.authorisation;

import android.content.Context;

import com.db.pbc.phototan.db.api.phototan.PhotoTanApiClient;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.api.phototan.model.SerialsRequest;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;

public class AuthorisationClientFactory {

    public interface AuthorisationClient {
        Single<Response<ChallengeListResponse>> fetchStatus();
        Single<TokenResult> requestAuthorisation(SerialsRequest serialsRequest);
    }

    /**
     * Returns a new client on each call; the base URL is hard-coded in the argument.
     */
    public static AuthorisationClient create(Context context) {
        return new PhotoTanApiClient(context, "https://authorisation.example/mfa-mobile-service/api/v2/");
    }
}
