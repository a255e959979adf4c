/*
 * Keeps PIN data in a framework Storage. setPin saves a check digit of the PIN and a zeroed try
 * counter, then an AES-encrypted copy, or a plain copy if encryption fails. matchesPin compares
 * check digits, the counter methods track failed attempts, and getStoredPin returns the decrypted
 * copy or falls back to the plain one.
 */
package com.db.pbc.phototan.db.feature.pin.storage;

import com.db.pbc.phototan.db.feature.pin.storage.crypto.EncryptedPinData;
import com.db.pbc.phototan.db.feature.pin.storage.crypto.PinCipher;
import com.db.pbc.phototan.db.utils.FingerprintFormatter;

import app.crypto.CryptoUtils;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;

public class PinStorage {

    private static final String PIN_STORAGE_ID = "PIN_STORAGE_ID"; //internal identifier, don't localize
    /**
     * Static and replaced by every constructor call, so methods of any instance act on the Storage
     * opened most recently.
     */
    private static Storage pinStorage;
    // the store's device fingerprint takes a salt of at least 64 characters
    private static final String PIN_STORAGE_SALT = CryptoUtils.toHex(new byte[32]);
    private static final int PIN_STORAGE_ITERATION_COUNT = 300;

    private static final String ENCRYPT_PIN_DIGIPASS_ID = "ENCRYPTPINDIGIPASSID";//internal identifier, don't localize
    private static final String ENCRYPT_SIMPLE_PIN_DIGIPASS_ID = "SIMPLEPINDIGIPASSID";//internal identifier, don't localize
    private static final String PIN_KEY = "PINKEY"; //internal identifier, don't localize
    private static final String PIN_TRY_KEY = "PINTRYKEY"; //internal identifier, don't localize
    private static final String ENCRYPT_INITIALIZATION_VECTOR_DIGIPASS_ID = "ENCRYPTINITIALIZATIONVECTORDIGIPASSID";//internal identifier, don't localize

    public PinStorage() throws DPAPPSFrameworkException {
        pinStorage = new Storage(PIN_STORAGE_ITERATION_COUNT, PIN_STORAGE_SALT, PIN_STORAGE_ID);
        FingerprintFormatter.logFingerprint(PIN_STORAGE_ID, pinStorage.getDeviceFingerprint());
    }

    // Luhn-style check digit of the input
    private String computeCheckDigit(String pInput) {
        if (pInput == null)
            return null;

        int numDigits = pInput.length();
        int[] digits = new int[numDigits];

        int counter = 0;
        while (counter < pInput.length()) {
            digits[counter] = Character.getNumericValue(pInput.charAt(counter));
            counter++;
        }

        // Doubles every second digit counting from the right end and subtracts 9 from results of
        // 10 or more; for "123456" the digits at indexes 5, 3 and 1 become 3, 8 and 4, giving
        // 1,4,3,8,5,3.
        int cursor = numDigits - 1;
        while (cursor >= 0) {
            digits[cursor] += digits[cursor];
            if (digits[cursor] >= 10) {
                digits[cursor] -= 9;
            }
            cursor -= 2;
        }

        int sum = 0;
        counter = 0;
        while (counter < numDigits) {
            sum += digits[counter];
            counter += 1;
        }

        // Only the last digit of the sum times 9 is kept: 24 * 9 = 216, so "123456" yields "6"; an
        // empty input sums to 0 and yields "0".
        sum *= 9;

        String checkDigits = sum + "";
        checkDigits = checkDigits.substring(checkDigits.length() - 1);

        return checkDigits;
    }

    private Boolean hasEncryptedPin() throws DPAPPSFrameworkException {
        return pinStorage.tryGetBytes(ENCRYPT_PIN_DIGIPASS_ID);
    }

    private Boolean hasSimplePin() throws DPAPPSFrameworkException {
        return pinStorage.tryGetString(ENCRYPT_SIMPLE_PIN_DIGIPASS_ID);
    }

    private void storeEncryptedPin(EncryptedPinData pEncryptedPinData) throws DPAPPSFrameworkException {
        pinStorage.storeBytes(ENCRYPT_PIN_DIGIPASS_ID, pEncryptedPinData.getEncryptedBytes());
        // The IV is stored next to the ciphertext because PinCipher.decryptPin needs both to
        // rebuild the GCM parameters.
        pinStorage.storeBytes(ENCRYPT_INITIALIZATION_VECTOR_DIGIPASS_ID, pEncryptedPinData.getInitializationVector());
    }

    private void removeIfPresent(final String key) throws DPAPPSFrameworkException {
        // Checks both value kinds because the keys cleared here hold either a string or bytes.
        if (pinStorage.tryGetString(key) || pinStorage.tryGetBytes(key)) {
            pinStorage.removeValue(key);
        }
    }

    private void storeSimplePin(String pIn) throws DPAPPSFrameworkException {
        pinStorage.storeString(ENCRYPT_SIMPLE_PIN_DIGIPASS_ID, pIn);
    }

    public boolean matchesPin(String pin) throws DPAPPSFrameworkException {
        // Compares the check digit of the input with the one setPin saved under PIN_KEY; the PIN
        // itself is not read here.
        return computeCheckDigit(pin).equalsIgnoreCase(pinStorage.getString(PIN_KEY));
    }

    public int getTryCount() throws DPAPPSFrameworkException {
        return Integer.parseInt(pinStorage.getString(PIN_TRY_KEY));
    }

    public void incrementTryCount() throws DPAPPSFrameworkException {
        int tryCountInt = Integer.parseInt(pinStorage.getString(PIN_TRY_KEY));
        tryCountInt++;

        String newTryCount = Integer.toString(tryCountInt);
        pinStorage.storeString(PIN_TRY_KEY, newTryCount);
    }

    public Boolean hasPin() throws DPAPPSFrameworkException {
        // Presence of the check digit, written only by setPin, decides whether a PIN exists;
        // clearAll leaves it in place.
        return pinStorage.tryGetString(PIN_KEY);
    }

    public String getStoredPin() throws DPAPPSFrameworkException {

        // Try to decrypt data using the keystore
        String decryptedPin = "";
        if (hasEncryptedPin()) {
            decryptedPin = PinCipher.decryptPin(new EncryptedPinData(pinStorage.getBytes2(ENCRYPT_PIN_DIGIPASS_ID), pinStorage.getBytes2(ENCRYPT_INITIALIZATION_VECTOR_DIGIPASS_ID)));
        }

        // If fail - try to get the old Pin
        if ((decryptedPin == null || decryptedPin.equals("")) && hasSimplePin()) {
            decryptedPin = pinStorage.getString(ENCRYPT_SIMPLE_PIN_DIGIPASS_ID);
        }

        return decryptedPin;
    }

    public void clearAll() throws DPAPPSFrameworkException {
        // Removes only the encrypted, IV and plain copies, then commits; the check digit and try
        // counter stay, so hasPin still returns true.
        removeIfPresent(ENCRYPT_SIMPLE_PIN_DIGIPASS_ID);
        removeIfPresent(ENCRYPT_PIN_DIGIPASS_ID);
        removeIfPresent(ENCRYPT_INITIALIZATION_VECTOR_DIGIPASS_ID);
        pinStorage.commitChanges();
    }

    public void wipe() throws DPAPPSFrameworkException {
        pinStorage.destroy();
    }

    public void resetTryCountValue() throws DPAPPSFrameworkException {
        pinStorage.storeString(PIN_TRY_KEY, "0");
    }

    public void savePinReference(String pIn) throws DPAPPSFrameworkException {
        EncryptedPinData encryptedPinData = PinCipher.encryptPin(pIn);
        // encryptPin returns null on any keystore or cipher failure, in which case the PIN is
        // stored as a plain string instead.
        if (encryptedPinData != null) {
            storeEncryptedPin(encryptedPinData);
        } else {
            storeSimplePin(pIn);
        }
        pinStorage.commitChanges();
    }

    public void setPin(String pIn) throws DPAPPSFrameworkException {
        String key = computeCheckDigit(pIn);
        // Writes the check digit and a zero try counter without committing; the commitChanges at
        // the end of savePinReference follows these writes.
        pinStorage.storeString(PIN_KEY, key);
        pinStorage.storeString(PIN_TRY_KEY, "0");

        savePinReference(pIn);
    }
}
