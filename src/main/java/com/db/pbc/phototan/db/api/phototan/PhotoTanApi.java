/*
 * Retrofit declaration of two POST calls: one exchanges serial challenge responses for a token,
 * the other fetches the current challenges for the device's serials.
 */
package com.db.pbc.phototan.db.api.phototan;

import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeRequest;
import com.db.pbc.phototan.db.api.phototan.model.SerialsRequest;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PhotoTanApi {
	@POST("auth/phototanToken")
	Single<TokenResult> requestPhotoTanToken(@Body SerialsRequest serialsRequest);

	/**
	 * Sends a fixed applicationVersion header; the Response wrapper delivers non-2xx statuses as
	 * values instead of failing the Single.
	 */
	@Headers("applicationVersion:3.2.0")
	@POST("auth/challenge")
	Single<Response<ChallengeListResponse>> requestChallenge(@Body ChallengeRequest challengeRequest);
}
