package com.db.pbc.phototan.db.utils;

import android.content.Context;

import auth.token.TokenException;
import auth.token.TokenGenerator;
import auth.token.TokenRequest;
import app.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Derives a key from a fixed 64-byte salt through the SDK token generator.
 */
public final class KeyHelper {
    private static final byte[] SALT_PART1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] SALT_PART2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] SALT_PART3 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] SALT_PART4 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * Joins the different parts of the salt and converts them to a hex string.
     *
     * @return a hex string representing the salt
     * @throws IOException if writing the parts fails
     */
    private static String buildSalt() throws IOException {
        // Part order matters; a different order gives a different salt and key.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(SALT_PART1);
        stream.write(SALT_PART2);
        stream.write(SALT_PART3);
        stream.write(SALT_PART4);
        // The four 16-byte parts join to 64 bytes, shown as 128 hex characters.
        return CryptoUtils.toHex(stream.toByteArray());
    }

    /**
     * Derives the key with the SDK token generator and the hard-coded salt.
     *
     * @return token generated from the hard-coded salt
     * @throws TokenException if the salt could not be built or the token generation fails
     */
    public static String deriveKey(Context context) throws TokenException {
        try {
            TokenRequest keyRequest = new TokenRequest(buildSalt(), context);
            // The first source is used, so the key stays the same across calls on one device.
            keyRequest.setUseFirstSource(true);
            return TokenGenerator.generateToken(keyRequest);
        } catch (IOException exception) {
            // A failure to build the salt becomes a TokenException with code -4400.
            throw new TokenException(-4400, exception);
        }
    }
}
