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

import d.f.b.b.a_2;

import e.a.a.b.g_2;
import e.a.a.b.l;

import j.t;

import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Loads pending challenges, signs each, and trades them for a TokenResult; subclasses change how
 * challenges are loaded or signed.
 */
public class ChallengeFetcher {

    private void storeResponse(t<ChallengeListResponse> challengeResponse) {
        AppVersionChecker.getInstance().cacheVersionResponse(challengeResponse);
    }

    /**
     * The signature of the challenge message is the secret sent back with its serial number;
     * signing errors propagate and fail the whole stream.
     */
    private String deriveChallengeSecret(String challenge)
            throws DPAPPSFrameworkException, a_2 {
        ActivationMessage message = SessionFactory.create().openSession(challenge);
        return ApprovalApiFactory.create().generateDefault(message).getSignature();
    }

    l<TokenResult> fetchChallenges(Context context) {
        return fetchChallengesFrom(AuthorisationClientFactory.create(context));
    }

    /**
     * Challenges are loaded, then each one is signed on the scheduler from e.a.a.i.a_2.b() before
     * the signed list is sent back for a token.
     */
    public l<TokenResult> fetchChallengesFrom(AuthorisationClient client) {
        g_2<SerialChallengeResponse> challenges = loadChallenges(client)
                .B(e.a.a.i.a_2.b())
                .s(this::toSignedChallenge);
        return resolveChallenges(challenges, client);
    }

    g_2<ChallengeItem> loadChallenges(AuthorisationClient client) {
        return client.fetchStatus()
                .t(e.a.a.i.a_2.b())
                .o(this::checkResponse)
                .k(ChallengeListResponse::getChallenges);
    }

    SerialChallengeResponse toSignedChallenge(ChallengeItem item)
            throws DPAPPSFrameworkException, a_2 {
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
    l<TokenResult> resolveChallenges(g_2<SerialChallengeResponse> challenges,
                                     AuthorisationClient authClient) {
        return challenges.F()
                .t(e.a.a.i.a_2.b())
                .o(SerialsRequest::new)
                .i(authClient::requestAuthorisation)
                .f(auth -> SettingsReaderProvider.create().read())
                .t(e.a.a.i.a_2.b());
    }

    ChallengeListResponse checkResponse(t<ChallengeListResponse> response) {
        storeResponse(response);
        // response.a() is read twice; a null body or a null or empty challenge list all end in the
        // same thrown error.
        if (response.a() != null) {
            List<ChallengeItem> challenges = response.a().getChallenges();
            if (challenges != null && !challenges.isEmpty()) {
                return response.a();
            }
        }
        k.a.a_2.c("Challenges response is null");
        // Every call, passing or failing, has already been handed to storeResponse above, so the
        // cache sees failures too.
        throw new j.j_2(response);
    }
}
