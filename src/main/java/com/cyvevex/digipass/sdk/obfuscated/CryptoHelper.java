package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoUtils;

/**
 * Key derivation of the OTP core.
 */
final class CryptoHelper {

    /** HMAC-SHA256 of the data under the key (32 bytes). */
    static byte[] deriveKey(byte[] key, byte[] data) {
        return CryptoUtils.createMac((byte) 3, data, key).getData();
    }
}
