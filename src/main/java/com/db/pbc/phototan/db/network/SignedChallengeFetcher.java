package com.db.pbc.phototan.db.network;

import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.provider.authorisation.AuthorisationClientFactory.AuthorisationClient;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.api.phototan.model.ChallengeItem;
import com.db.pbc.phototan.db.api.phototan.model.SerialChallengeResponse;
import com.db.pbc.phototan.db.api.phototan.model.TokenResult;

import d.f.b.b.a_2;

import e.a.a.b.g_2;
import e.a.a.b.l;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Variant that signs each challenge with a caller-given password instead of the plain signature
 * used by the parent.
 */
public class SignedChallengeFetcher extends ChallengeFetcher {

    /**
     * Failures from building or signing the message are thrown to the stream and abort all
     * challenges in the batch.
     */
    private String signChallenge(String challenge, String passwordString)
            throws DPAPPSFrameworkException, a_2 {
        ActivationMessage message = SessionFactory.create().openSession(challenge);
        return ApprovalApiFactory.create().generate(message, passwordString).getSignature();
    }

    private SerialChallengeResponse buildSignedChallenge(ChallengeItem item, String passwordString)
            throws DPAPPSFrameworkException, a_2 {
        String serialNumber = item.getSerialNumber();
        String challenge = item.getChallenge();
        String secret = signChallenge(challenge, passwordString);
        return new SerialChallengeResponse(serialNumber, challenge, secret);
    }

    /**
     * Argument order is swapped to fit the lambda; it only forwards to buildSignedChallenge.
     */
    private SerialChallengeResponse signWithSecret(String passwordString, ChallengeItem item)
            throws Throwable {
        return buildSignedChallenge(item, passwordString);
    }

    /**
     * Unlike the parent, no scheduler is set before signing, so signing runs wherever
     * loadChallenges emits, here the scheduler set inside the parent's loading chain.
     */
    public l<TokenResult> fetchSignedChallenges(AuthorisationClient client, String password) {
        g_2<SerialChallengeResponse> challenges = loadChallenges(client)
                .s(item -> signWithSecret(password, item));
        return resolveChallenges(challenges, client);
    }
}
