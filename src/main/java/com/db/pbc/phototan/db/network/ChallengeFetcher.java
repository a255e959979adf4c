package com.db.pbc.phototan.db.network;

import android.content.Context;

import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory.AuthorisationClient;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeItem;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeListResponse;
import com.db.pbc.phototan.db.api.phototan.model.SerialChallengeResponse;
import com.db.pbc.phototan.db.api.phototan.model.SerialsRequest;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;
import com.db.pbc.phototan.db.utils.AppVersionChecker;

import format.error.CodecException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.HttpException;
import retrofit2.Response;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

import timber.log.Timber;

/**
 * Loads pending challenges, signs each, and trades them for a TokenResult; subclasses change how
 * challenges are loaded or signed.
 */
public class ChallengeFetcher {

    private void storeResponse(Response<ChallengeListResponse> challengeResponse) {
        AppVersionChecker.getInstance().isOutdatedResponse(challengeResponse);
    }

    /**
     * The signature of the challenge message is the secret sent back with its serial number;
     * signing errors propagate and fail the whole stream.
     */
    private String deriveChallengeSecret(String challenge)
            throws DPAPPSFrameworkException, CodecException {
        ActivationMessage message = SessionFactory.create().openSession(challenge);
        return ApprovalApiFactory.create().generateDefault(message).getSignature();
    }

    Single<TokenResult> fetchChallenges(Context context) {
        return fetchChallengesFrom(AuthorisationClientFactory.create(context));
    }

    /**
     * Challenges are loaded, then each one is signed on the scheduler from Schedulers.io() before
     * the signed list is sent back for a token.
     */
    public Single<TokenResult> fetchChallengesFrom(AuthorisationClient client) {
        Observable<SerialChallengeResponse> challenges = loadChallenges(client)
                .subscribeOn(Schedulers.io())
                .map(this::toSignedChallenge);
        return resolveChallenges(challenges, client);
    }

    Observable<ChallengeItem> loadChallenges(AuthorisationClient client) {
        return client.fetchStatus()
                .subscribeOn(Schedulers.io())
                .map(this::checkResponse)
                .flattenAsObservable(ChallengeListResponse::getChallenges);
    }

    SerialChallengeResponse toSignedChallenge(ChallengeItem item)
            throws DPAPPSFrameworkException, CodecException {
        String serialNumber = item.getSerialNumber();
        String challenge = item.getChallenge();
        String secret = deriveChallengeSecret(challenge);
        return new SerialChallengeResponse(serialNumber, challenge, secret);
    }

    /**
     * All signed challenges are collected into one list, so a single SerialsRequest carries every
     * serial at once; the returned result is the settings read after authorisation, not the
     * authorisation reply.
     */
    Single<TokenResult> resolveChallenges(Observable<SerialChallengeResponse> challenges,
                                     AuthorisationClient authClient) {
        return challenges.toList()
                .subscribeOn(Schedulers.io())
                .map(SerialsRequest::new)
                .flatMap(authClient::requestAuthorisation)
                .doOnSuccess(auth -> SettingsReaderProvider.create().reset())
                .subscribeOn(Schedulers.io());
    }

    ChallengeListResponse checkResponse(Response<ChallengeListResponse> response) {
        storeResponse(response);
        // response.body() is read twice; a null body or a null or empty challenge list all end in the
        // same thrown error.
        if (response.body() != null) {
            List<ChallengeItem> challenges = response.body().getChallenges();
            if (challenges != null && !challenges.isEmpty()) {
                return response.body();
            }
        }
        Timber.w("Challenges response is null");
        // Every call, passing or failing, has already been handed to storeResponse above, so the
        // version check sees failures too.
        throw new HttpException(response);
    }
}
