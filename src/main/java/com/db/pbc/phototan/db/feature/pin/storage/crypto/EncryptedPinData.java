/*
 * Holds the AES-GCM ciphertext of a PIN and the IV needed to decrypt it; both arrays are kept and
 * returned by reference, not copied.
 */
package com.db.pbc.phototan.db.feature.pin.storage.crypto;

public class EncryptedPinData {
    private byte[] encryptedBytes;
    private byte[] initializationVector;

    public EncryptedPinData(byte[] encryptedBytes, byte[] initializationVector) {
        this.encryptedBytes = encryptedBytes;
        this.initializationVector = initializationVector;
    }

    public byte[] getEncryptedBytes() {
        return encryptedBytes;
    }

    public byte[] getInitializationVector() {
        return initializationVector;
    }
}
