/*
 * Encrypts and decrypts a PIN with AES in GCM mode using a key held in the Android keystore under
 * the app's package name. encryptPin lazily builds an AndroidKeyStore key generator, generates a
 * key under that alias and returns ciphertext plus IV. decryptPin loads the keystore, fetches the
 * key by the same alias and reverses the encryption. Checked exceptions are caught and recorded as
 * a CipherStatus in a static field shared by both paths, and any status other than ALL_OK_SO_FAR
 * makes the method return null.
 */
package com.db.pbc.phototan.db.feature.pin.storage.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.db.pbc.phototan.db.Application;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class PinCipher {

    private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEYGENERATOR_ALGORITHM = "AES";

    private static final String KEYGENPARAMETERSPEC_BLOCK_MODE = "GCM";
    private static final String KEYGENPARAMETERSPEC_ENCRYPTION_PADDING = "NoPadding";

    private enum CipherStatus {
        ALL_OK_SO_FAR,
        NOT_AVAILABLE,
        KEY_GENERATOR_INVALID_ALGORITHM,
        CIPHER_INVALID_ALGORITHM,
        CIPHER_NO_SUCH_PADDING,
        CIPHER_ILLEGAL_BLOCKSIZE,
        CIPHER_BAD_PADDING,
        CIPHER_INVALID_KEY,
        CIPHER_ILLEGAL_STATE,
        CIPHER_NO_SUCH_ALGORITHM,
        CIPHER_INVALID_ALGORITHM_PARAMETER,
        KEYSTORE_EXCEPTION,
        KEYSTORE_IO_EXCEPTION,
        KEYSTORE_NO_SUCH_ALGORITHM,
        KEYSTORE_CERTIFICATE_EXCEPTION,
        KEYSTORE_UNRECOVERABLE_ENTRY_EXCEPTION
    }

    /**
     * Created once and reused across encryptPin calls; rebuilt whenever status is not
     * ALL_OK_SO_FAR.
     */
    private static KeyGenerator keyGenerator;
    /**
     * Shared by decryptPin and encryptPin and starts as null, which isStatusOk treats as not OK.
     */
    private static CipherStatus status;

    public static String decryptPin(EncryptedPinData pEncryptedPinData) {
        // Reset here so a failure left by an earlier call does not block this decryption.
        status = CipherStatus.ALL_OK_SO_FAR;

        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            status = CipherStatus.KEYSTORE_EXCEPTION;
        }

        if (status != CipherStatus.ALL_OK_SO_FAR) {
            return null;
        }

        try {
            // An AndroidKeyStore instance must be loaded, with null parameters, before its entries
            // can be read.
            ks.load(null);
        } catch (IOException e) {
            status = CipherStatus.KEYSTORE_IO_EXCEPTION;
        } catch (NoSuchAlgorithmException e) {
            status = CipherStatus.KEYSTORE_NO_SUCH_ALGORITHM;
        } catch (CertificateException e) {
            status = CipherStatus.KEYSTORE_CERTIFICATE_EXCEPTION;
        }

        if (status != CipherStatus.ALL_OK_SO_FAR) {
            return null;
        }

        KeyStore.SecretKeyEntry keyEntry = null;
        try {
            keyEntry = (KeyStore.SecretKeyEntry) ks.getEntry(PinCipher.getKeyAlias(), null);
        } catch (NoSuchAlgorithmException e) {
            status = CipherStatus.KEYSTORE_NO_SUCH_ALGORITHM;
        } catch (UnrecoverableEntryException e) {
            status = CipherStatus.KEYSTORE_UNRECOVERABLE_ENTRY_EXCEPTION;
        } catch (KeyStoreException e) {
            status = CipherStatus.KEYSTORE_EXCEPTION;
        }

        if (status != CipherStatus.ALL_OK_SO_FAR) {
            return null;
        }

        // A missing key under the alias, e.g. when encryptPin never ran, returns null without
        // changing status.
        if (keyEntry == null) {
            return null;
        }

        SecretKey key = keyEntry.getSecretKey();

        // createCipher reports failure through status and may return null, so the status check
        // below guards its use.
        Cipher cipher = PinCipher.createCipher();

        if (status == CipherStatus.ALL_OK_SO_FAR) {

            // The IV passed here is the one encryptPin took from the cipher and PinStorage saved
            // next to the ciphertext; 128 is the GCM tag length in bits.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, pEncryptedPinData.getInitializationVector());

            try {
                cipher.init(Cipher.DECRYPT_MODE, key, gcmParameterSpec);
            } catch (InvalidKeyException e) {
                status = CipherStatus.CIPHER_INVALID_KEY;
            } catch (InvalidAlgorithmParameterException e) {
                status = CipherStatus.CIPHER_INVALID_ALGORITHM_PARAMETER;
            }

            if (status == CipherStatus.ALL_OK_SO_FAR) {

                byte[] decryptedBytes = null;

                try {
                    // GCM verifies its tag here; a wrong key or altered data surfaces as
                    // BadPaddingException, which AEADBadTagException extends, and yields null.
                    decryptedBytes = cipher.doFinal(pEncryptedPinData.getEncryptedBytes());
                } catch (IllegalBlockSizeException e) {
                    status = CipherStatus.CIPHER_ILLEGAL_BLOCKSIZE;
                } catch (BadPaddingException e) {
                    status = CipherStatus.CIPHER_BAD_PADDING;
                }

                if (status == CipherStatus.ALL_OK_SO_FAR) {
                    // Uses the platform default charset, the same one getBytes uses in encryptPin,
                    // so the digits round-trip.
                    String pin = new String(decryptedBytes);
                    return pin;
                }
            }
        }

        return null;
    }

    public static EncryptedPinData encryptPin(String pPin) {

        // Because status is shared, a failure left by decryptPin also forces the generator to be
        // rebuilt here; the first call always builds it since status starts null.
        if (keyGenerator == null || !isStatusOk()) {
            PinCipher.initKeyGenerator();
        }

        if (!isStatusOk()) {
            return null;
        }

        byte[] inputBytes = pPin.getBytes();
        byte[] initializationVector = null;
        byte[] encryptedBytes = null;

        Cipher cipher = PinCipher.createCipher();

        if (cipher != null && isStatusOk()) {

            try {
                // A key is generated on every call under the package-name alias that decryptPin
                // looks up; no IV is passed, so the cipher picks one, read back just below.
                cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
            } catch (InvalidKeyException e) {
                status = CipherStatus.CIPHER_INVALID_KEY;
            }

            if (isStatusOk()) {
                try {
                    initializationVector = cipher.getIV();
                    encryptedBytes = cipher.doFinal(inputBytes);
                } catch (IllegalBlockSizeException e) {
                    status = CipherStatus.CIPHER_ILLEGAL_BLOCKSIZE;
                } catch (BadPaddingException e) {
                    status = CipherStatus.CIPHER_BAD_PADDING;
                } catch (IllegalStateException e) {
                    status = CipherStatus.CIPHER_ILLEGAL_STATE;
                }
            }
        }

        // Any failed step leaves encryptedBytes null, so the caller gets null and PinStorage
        // stores the PIN as plain text.
        if (encryptedBytes != null) {
            return new EncryptedPinData(encryptedBytes, initializationVector);
        }

        return null;
    }

    // the keystore alias is the app's package name
    private static String getKeyAlias() {
        return Application.getInstance().getContext().getPackageName();
    }

    private static Cipher createCipher() {
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            status = CipherStatus.CIPHER_INVALID_ALGORITHM;
        } catch (NoSuchPaddingException e) {
            status = CipherStatus.CIPHER_NO_SUCH_PADDING;
        }

        return cipher;
    }

    private static boolean isStatusOk() {
        return status == CipherStatus.ALL_OK_SO_FAR;
    }

    private static void initKeyGenerator() {
        status = CipherStatus.ALL_OK_SO_FAR;

        try {
            // Requesting the AndroidKeyStore provider makes generated keys live in the platform
            // keystore; if it is absent, status becomes NOT_AVAILABLE and encryption is skipped.
            keyGenerator = KeyGenerator.getInstance(KEYGENERATOR_ALGORITHM, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            status = CipherStatus.NOT_AVAILABLE;
        }

        if (isStatusOk()) {
            initKeyGenParameters();
        }
    }

    private static void initKeyGenParameters() {
        // The encrypt and decrypt purposes plus GCM and NoPadding must agree with
        // CIPHER_TRANSFORMATION, otherwise cipher.init rejects the key.
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(getKeyAlias(), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KEYGENPARAMETERSPEC_BLOCK_MODE)
                .setEncryptionPaddings(KEYGENPARAMETERSPEC_ENCRYPTION_PADDING)
                .build();

        try {
            keyGenerator.init(keySpec);
        } catch (InvalidAlgorithmParameterException e) {
            status = CipherStatus.KEY_GENERATOR_INVALID_ALGORITHM;
        }
    }
}
