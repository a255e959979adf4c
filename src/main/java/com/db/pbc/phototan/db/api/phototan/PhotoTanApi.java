package com.db.pbc.phototan.db.api.phototan;

import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeRequest;
import com.db.pbc.phototan.db.api.phototan.model.SerialsRequest;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import e.a.a.b.l;

import j.b0.a_2;
import j.b0.k_2;
import j.b0.o;
import j.t;

/**
 * Retrofit-style endpoints for photoTAN token and challenge requests, returned as reactive
 * streams.
 */
public interface PhotoTanApi {
	@o("auth/phototanToken")
	l<TokenResult> requestPhotoTanToken(@a_2 SerialsRequest serialsRequest);

	/**
	 * The challenge call sends a fixed applicationVersion header and wraps the body in a response
	 * object so the HTTP status stays visible.
	 */
	@k_2("applicationVersion:3.2.0")
	@o("auth/challenge")
	l<t<ChallengeListResponse>> requestChallenge(@a_2 ChallengeRequest challengeRequest);
}
