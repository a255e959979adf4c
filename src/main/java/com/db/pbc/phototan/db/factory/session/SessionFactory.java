package com.db.pbc.phototan.db.factory.session;

import com.db.pbc.phototan.db.camera.SignedMessageParser;
import com.db.pbc.phototan.db.message.ActivationMessage;

/**
 * Hands out the session provider, keeping callers tied only to the SessionProvider interface and
 * not to the parser behind it.
 */
public class SessionFactory {

    /**
     * This factory method creates instance of requested usecase.
     *
     * @return Usecase instance. Never {@code null}.
     */
    public static SessionProvider create() {
        // A new parser on every call; no state is carried from one session to the next.
        return new SignedMessageParser();
    }

    /**
     * Operations related to activation sessions.
     */
    public interface SessionProvider {

        /**
         * Opens a session from a signed message.
         *
         * @param signedMessage The captured signed message.
         * @return The {@link ActivationMessage} representation of the signed message.
         */
        ActivationMessage openSession(String signedMessage);
    }
}
