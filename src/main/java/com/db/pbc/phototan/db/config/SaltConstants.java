package com.db.pbc.phototan.db.config;

import app.crypto.CryptoUtils;

/**
 * Salts (hex strings, as the DPApps framework reads them) and iteration counts of the framework's
 * stores. They are fixed values: zero bytes of the length each use takes.
 */
public final class SaltConstants {

    /**
     * Application context settings store.
     */
    public static final String APPLICATION_SALT = CryptoUtils.toHex(new byte[64]);
    public static final String APPLICATION_SALT_IV = CryptoUtils.toHex(new byte[16]);
    public static final int APPLICATION_ITERATION_COUNT = 300;

    /**
     * Digipass holder store.
     */
    public static final String DIGIPASS_SALT = CryptoUtils.toHex(new byte[64]);
    public static final int DIGIPASS_ITERATION_COUNT = 300;

    /**
     * Password holder.
     */
    public static final String PASSWORD_SALT = CryptoUtils.toHex(new byte[64]);

    /**
     * Suffix of the activation secret of migrated DigiPass instances; the instance derives its
     * device fingerprint from it, which takes at least 64 characters.
     */
    public static final String ACTIVATION_DIGIPASS_SALT_IV = CryptoUtils.toHex(new byte[32]);

    private SaltConstants() {
    }
}
