package com.db.pbc.phototan.db.factory.challenge;

import android.content.Context;

import com.db.pbc.phototan.db.device.SerialSequence;
import com.db.pbc.phototan.db.push.MfaMobileServiceClient;

import io.reactivex.rxjava3.core.Completable;

import java.util.List;

/**
 * Hands out the challenge service, keeping callers tied only to the ChallengeService interface and
 * not to the client behind it.
 */
public class ChallengeServiceFactory {

    /**
     * This factory method creates instance of requested usecase.
     *
     * @param context Passed to the created instance.
     * @return Usecase instance. Never {@code null}.
     */
    public static ChallengeService create(final Context context) {
        // Each call creates a new client from the given context, so the result is never null and
        // never shared between callers.
        return new MfaMobileServiceClient(context);
    }

    /**
     * All operations and use-cases related to challenges.
     */
    public interface ChallengeService {

        /**
         * Requests a challenge.
         *
         * @param notificationToken of mobile device.
         * @return A task that eventually completes.
         */
        Completable requestChallenge(String notificationToken);

        /**
         * Sends a list of challenges (with serial numbers).
         *
         * @param challenges List of challenges with serial numbers.
         * @return A task that eventually completes.
         */
        Completable verifyChallenges(List<SerialSequence> challenges);
    }
}
