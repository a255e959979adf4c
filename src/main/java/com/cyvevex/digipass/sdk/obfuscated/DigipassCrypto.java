/*
 * Checks a user code against a stored session record and re-derives that record's keys, returning
 * a 16-byte response. challenge and verify parse a record with RecordCodec into a SessionState.
 * authenticate compares check digits computed from a supplied or derived code with the stored ones
 * under a retry counter, then updateState re-wraps the keys and fills the response from
 * computeMac. verify also stores check digits for a new code and re-wraps both keys under a MAC of
 * it. Each step mutates session.config in place, and results carry the record serialized
 * afterwards; updateState sets state to 7, so its migration branches run only while state is still
 * 56 or low.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import otp.result.BaseResult;
import otp.result.DataResult;
import otp.result.KeyResult;
import app.tlv.OtpException;
import app.tlv.RecordCodec;
import app.tlv.SessionState;
import app.crypto.CryptoUtils;

public final class DigipassCrypto {

    // Salt appended to the data before hashing (placeholder value)
    private static final byte[] seedA = new byte[16];
    // Key combined with the MAC secret (placeholder value)
    private static final byte[] seedB = new byte[16];

    /**
     * Returns 0 when inputLength lies within [counters.counter, counters.offset], otherwise a
     * negative status; for example counter 4, offset 8 and length 3 gives -4026, and length 9
     * gives -4027.
     */
    private static int validateInput(byte[] inputData, int inputLength, SessionState session) {
        if (inputData == null) {
            return -4025;
        }

        CryptoConfig config = session.counters;

        if (inputLength < config.counter) {
            return -4026;
        } else if (inputLength > config.offset) {
            return -4027;
        }

        return 0;
    }

    /**
     * Sums the digit bytes of data with every other digit doubled, starting with the first byte; a
     * doubled value above 9 loses 9, so "59" gives 5*2=10-9=1 plus 9, which is 10.
     */
    private static int checksum(byte[] data, boolean modulo) {
        int hash = 0;
        boolean multiply = true;

        for (int i = 0; i < data.length; i++) {
            byte digit = data[i];
            int value = digit - 48; // Subtract ASCII value of '0' to get the numeric value

            if (multiply) {
                value <<= 1;
                if (value > 0x09) {
                    value -= 0x09;
                }
            }

            hash += value;
            multiply = !multiply; // Toggle the multiply flag
        }

        // With modulo a total of 45 becomes 13, so computeDigits yields digit 3 instead of 5.
        if (modulo) {
            hash %= 32;
        }

        return hash;
    }

    /**
     * Builds a response for a code, or for a string derived from the session when validation is
     * off and the code is all zero; the returned payload is null whenever the status is non-zero.
     */
    protected static CryptoResponse generateResponse(byte[] code, int codeLength, SessionState session, String password) {
        byte[] data = ByteUtils.cloneBytes(code);
        byte algorithm = session.config.mode;
        // Mode 56 or any value at or below 0 selects the hex fingerprint over the hashed
        // deriveString output.
        boolean isDSS1 = algorithm == 56 || algorithm <= 0;
        int message_length = codeLength;
        // Validation is skipped only when counters.enabled is false and the code is all zero.
        if(session.counters.enabled || !CryptoUtils.isAllZero(code)) {
            int status = validateInput(code, codeLength, session);
            if (status != 0) {
                CryptoUtils.wipe(data);
                return new CryptoResponse(status, null);
            }
        }else{
            String stringToEncrypt = isDSS1 ? hexFingerprint(session) : deriveString(session);
            data = stringToEncrypt.getBytes();
            message_length = stringToEncrypt.length();
        }
        // Sequential codes are rejected only when counters.active is set, and an all-zero code
        // skips this check.
        if (!CryptoUtils.isAllZero(data)) {
            if (session.counters.active) {
                if (CryptoUtils.isSequential(data)) {
                    CryptoUtils.wipe(data);
                    return new CryptoResponse(-4028, null);
                }
            }
        }
        // The check digits are replaced before updateState, so a later authenticate compares
        // against this code.
        storeCode(data, session);

        byte[] response = new byte[16];

        // Setting done makes computeMac include the password from now on; this happens only for
        // tagByte above 7.
        if (!CryptoUtils.isNullOrEmpty(password)&&(session.counters.tagByte > 7)) {
            session.config.done = true;
        }

        // The original code is passed rather than data, so updateState itself notices an all-zero
        // code and re-derives the string; the fresh zero response buffer makes its flag true.
        updateState(session, code, codeLength, data, message_length, response, password);
        CryptoUtils.wipe(data);
        return new CryptoResponse(0, response);
    }

    /**
     * Authenticates with the challenge, then installs response as the new code. The record is
     * serialized into the result before wipeSecrets runs, so the returned record holds the new
     * state.
     */
    public static DataResult verify(byte[] keyCode, byte[] record, byte[] challenge, int challengeLength, byte[] response, int responseLength, String password) {
        DataResult result;
        int errorCode;
        KeyResult auth;
        int length;

        try {

            checkArguments(challenge, challengeLength);
            checkArguments(response, responseLength);
            SessionState mobileKeyData = RecordCodec.parseWithCode(keyCode, record);

            // Records that are not time-based are rejected with -4031 without touching their
            // state.
            if (!mobileKeyData.isTimeBased()) {
                mobileKeyData.wipeSecrets();
                return new DataResult(-4031, mobileKeyData.config.code, RecordCodec.serialize(mobileKeyData));
            } else {
                auth = authenticate(challenge, challengeLength, mobileKeyData, password);
                errorCode = auth.getCode();

                if (errorCode != 0) {
                    // The offset carries the remaining retry count reported by authenticate on a
                    // -4029 mismatch.
                    result = new DataResult(auth.getCode(), mobileKeyData.config.code, RecordCodec.serialize(mobileKeyData), auth.getOffset());
                } else if ((length = validateInput(response, responseLength, mobileKeyData)) != 0) {
                    result = new DataResult(length, mobileKeyData.config.code, RecordCodec.serialize(mobileKeyData));
                } else {
                    boolean sequential = false;

                    if (mobileKeyData.counters.active) {
                        // Arrays.equals compares whole arrays, so equality with the challenge
                        // ignores the two length arguments.
                        sequential = CryptoUtils.isSequential(response) || Arrays.equals(response, challenge);
                    }

                    if (sequential) {
                        result = new DataResult(-4028, mobileKeyData.config.code, RecordCodec.serialize(mobileKeyData));
                    } else {
                        // authenticate already set state to 7, so the nested updateState call
                        // inside updateKeys falls through every migration branch and only
                        // reassigns state and mode.
                        storeCode(response, mobileKeyData);
                        byte[] deriveKey = deriveMac(response, mobileKeyData, password);
                        updateKeys(mobileKeyData, auth.getKey(), deriveKey, true);
                        // Once ready is set and tagByte is above 7, authenticate no longer accepts
                        // an all-zero code in place of a real one.
                        mobileKeyData.config.ready = true;
                        result = new DataResult(0, mobileKeyData.config.code, RecordCodec.serialize(mobileKeyData));
                        CryptoUtils.wipe(deriveKey);
                    }
                }
            }

            mobileKeyData.wipeSecrets();
        } catch (OtpException e) {
            result = new DataResult(e.getErrorCode());
        } catch (Exception e2) {
            result = new DataResult(-4999, e2);
        }
        return result;
    }

    private static KeyResult errorResult(int status, SessionState session) {
        return new KeyResult(status, session.config.code, RecordCodec.serialize(session), 0, null);
    }

    /**
     * Same parsing and time-based check as verify, but it only runs authenticate and returns its
     * result, including the 16-byte output on success.
     */
    public static KeyResult challenge(byte[] keyCode, byte[] record, byte[] challenge, int challengeLength, String password) {
        KeyResult result;
        try {
            checkArguments(challenge, challengeLength);
            SessionState session = RecordCodec.parseWithCode(keyCode, record);
            if (session.isTimeBased()) {
                result = authenticate(challenge, challengeLength, session, password);
                session.wipeSecrets();
            } else {
                session.wipeSecrets();
                result = new KeyResult(-4031, session.config.code, RecordCodec.serialize(session), 0, null);
            }
        } catch (OtpException e) {
            int status = e.getErrorCode();
            result = new KeyResult(status);
        } catch (Exception e2) {
            result = new KeyResult(-4999, e2);
        }
        return result;
    }

    /**
     * Hashes the six even-indexed bytes 0 to 10 of the block followed by the first 10 label bytes
     * with digest algorithm 3 and returns the hex text.
     */
    public static String deriveString(SessionState session) {
        byte[] block = session.counters.block;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(block[0]);
        stream.write(block[2]);
        stream.write(block[4]);
        stream.write(block[6]);
        stream.write(block[8]);
        stream.write(block[10]);
        // Requires a label of at least 10 bytes, or ByteArrayOutputStream.write throws
        // IndexOutOfBoundsException.
        stream.write(session.counters.label.getBytes(), 0, 10);
        byte[] generated = stream.toByteArray();
        byte[] key = CryptoUtils.digestOf((byte) 3, generated).getData();
        String stringToEncrypt = CryptoUtils.toHex(key);
        stream.reset();
        CryptoUtils.wipe(generated);
        CryptoUtils.wipe(key);
        return stringToEncrypt;
    }

    /**
     * Re-derives session keys and fills output. Its steps depend on config.state, on whether
     * output starts all zero (flag) and on whether inputData is also all zero (flag2).
     */
    protected static void updateState(SessionState session, byte[] inputData, int inputLength, byte[] authenticatorData, int authenticatedDataLength, byte[] output, String password) {
        byte appMode = session.config.state;
        // Callers that pass a fresh buffer get flag true; updateKeys passes a filled key, so flag
        // is false and, by short-circuit, inputData is never examined.
        boolean flag = CryptoUtils.isAllZero(output);
        boolean flag2 = flag && CryptoUtils.isAllZero(inputData);
        // Only state 56 runs installKeys, using the expanded and hashed forms of the authenticator
        // data.
        if (appMode == 56 && flag) {
            byte[] expanded = expandKey(authenticatorData, session);
            byte[] hashed = hashKey(authenticatorData, authenticatedDataLength, session);
            installKeys(session, expanded, hashed);
            CryptoUtils.wipe(expanded);
            CryptoUtils.wipe(hashed);
        }
        // For state 56 or at or below 0, the first 8 bytes of the hashed authenticator data go to
        // decrypt with the wrapped first key; the result becomes firstKey and is encrypted with
        // output into wrappedFirstKey.
        if (appMode == 56 || appMode <= 0) {
            byte[] d = ByteUtils.cloneBytes(inputData);
            int length = inputLength;
            if (flag2) {
                String stringToEncrypt = deriveString(session);
                d = stringToEncrypt.getBytes();
                length = stringToEncrypt.length();
                storeCode(d, session);
            }
            // output temporarily holds this hash; the final block overwrites it with the MAC.
            if (flag) {
                byte[] hashed = hashKey(authenticatorData, authenticatedDataLength, session);
                System.arraycopy(hashed, 0, output, 0, 16);
                CryptoUtils.wipe(hashed);

            }
            byte[] partial = ByteUtils.copyRange(output, 0, 8);
            byte[] key = (CryptoUtils.decrypt((byte) 1, (byte) 2, partial, null, session.config.wrappedFirstKey)).getData();
            CryptoUtils.wipe(partial);
            if (flag2) {
                byte[] r2 = hashKey(d, length, session);
                System.arraycopy(r2, 0, output, 0, 16);
                CryptoUtils.wipe(r2);
            }
            byte[] hmac = (CryptoUtils.encrypt((byte) 3, (byte) 2, output, null, key)).getData();
            System.arraycopy(key, 0, session.config.firstKey, 0, 16);
            System.arraycopy(hmac, 0, session.config.wrappedFirstKey, 0, 16);
            CryptoUtils.wipe(key);
            // Check mode 1 keeps a single digit in byte 0, with the other three bytes zero.
            if (flag && session.counters.checkMode == 1) {
                byte[] digit_code = new byte[4];
                digit_code[0] = (byte) ((checksum(d, true)) % 10);
                System.arraycopy(digit_code, 0, session.config.checkDigits, 0, 4);
            }
            CryptoUtils.wipe(d);
        }
        // For state 56 or below 3, both keys are re-wrapped under a MAC of the code, with the
        // hashKey result as the unwrapping key.
        if ((appMode == 56 || appMode < 3) && flag) {
            byte[] data_to_encrypt_derivation = ByteUtils.cloneBytes(inputData);

            if (flag2) {
                String stringToEncrypt = deriveString(session);
                data_to_encrypt_derivation = stringToEncrypt.getBytes();
                inputLength = stringToEncrypt.length();
            }
            byte[] dDS1Key = hashKey(data_to_encrypt_derivation, inputLength, session);
            byte[] wd = deriveMac(data_to_encrypt_derivation, session, password);
            updateKeys(session, dDS1Key, wd, false);
            CryptoUtils.wipe(data_to_encrypt_derivation);
            CryptoUtils.wipe(dDS1Key);
            CryptoUtils.wipe(wd);
        }
        // Check mode 2 overwrites the digits stored earlier with 4 digest bytes of the
        // authenticator data.
        if ((appMode == 56 || appMode < 5) && flag && session.counters.checkMode == 2) {
            System.arraycopy(digest(authenticatorData, (byte) 3), 0, session.config.checkDigits, 0, 4);
        }
        // output ends as the 16-byte PBKDF2 value from deriveMac whenever it started all zero.
        if (flag) {
            byte[] inData = ByteUtils.cloneBytes(inputData);

            if (flag2) {
                inData = deriveString(session).getBytes();
            }
            byte[] rawResponse = deriveMac(inData, session, password);
            System.arraycopy(rawResponse, 0, output, 0, rawResponse.length);
            CryptoUtils.wipe(inData);
            CryptoUtils.wipe(rawResponse);
        }
        // Moving to state 7 stops every branch above except the final MAC block on later calls.
        session.config.state = 7;
        if (session.counters.tagByte <= 7) {
            session.config.mode = 7;
        }

    }

    /**
     * data1 goes to decrypt with the current wrapped first key, giving firstKey; that key is then
     * encrypted with data2 into wrappedFirstKey.
     */
    private static void installKeys(SessionState session, byte[] data1, byte[] data2) {
        byte[] key1 = (CryptoUtils.decrypt((byte) 1, (byte) 2, data1, null, session.config.wrappedFirstKey)).getData();
        System.arraycopy(key1, 0, session.config.firstKey, 0, 16);
        byte[] hmac = (CryptoUtils.encrypt((byte) 1, (byte) 2, data2, null, key1)).getData();
        CryptoUtils.wipe(key1);
        System.arraycopy(hmac, 0, session.config.wrappedFirstKey, 0, 16);
    }

    /**
     * Unwraps both keys with dDS1Key and re-wraps each with data. The webServer flag first runs
     * updateState with a non-zero output, which skips every branch that needs flag.
     */
    private static void updateKeys(SessionState session, byte[] dDS1Key, byte[] data, boolean webServer) {
        if (webServer) {
            updateState(session, null, 0, null, 0, dDS1Key, null);
        }
        byte[] firstKey = (CryptoUtils.decrypt((byte) 3, (byte) 2, dDS1Key, null, session.config.wrappedFirstKey)).getData();
        System.arraycopy(firstKey, 0, session.config.firstKey, 0, 16);
        byte[] secondKey = (CryptoUtils.decrypt((byte) 3, (byte) 2, dDS1Key, null, session.config.wrappedSecondKey)).getData();
        System.arraycopy(secondKey, 0, session.config.secondKey, 0, 16);
        byte[] wrappedFirst = (CryptoUtils.encrypt((byte) 3, (byte) 2, data, null, firstKey)).getData();
        byte[] wrappedSecond = (CryptoUtils.encrypt((byte) 3, (byte) 2, data, null, secondKey)).getData();
        System.arraycopy(wrappedFirst, 0, session.config.wrappedFirstKey, 0, 16);
        System.arraycopy(wrappedSecond, 0, session.config.wrappedSecondKey, 0, 16);
        CryptoUtils.wipe(firstKey);
        CryptoUtils.wipe(secondKey);
    }

    /**
     * An all-zero challenge must have length exactly 0, and any other challenge needs a length
     * from 1 to its array length; a 4-byte challenge with length 5 throws -4087.
     */
    public static void checkArguments(byte[] challenge, int challengeLength) throws OtpException {
        boolean hasNegativeLength = CryptoUtils.isAllZero(challenge) && challengeLength < 0;
        boolean hasInvalidLength = !CryptoUtils.isAllZero(challenge) && challengeLength <= 0;

        if (hasNegativeLength || hasInvalidLength) {
            throw new OtpException(-4086);
        }

        boolean hasExceedingLength = (CryptoUtils.isAllZero(challenge) && challengeLength > 0)
                || (!CryptoUtils.isAllZero(challenge) && challengeLength > challenge.length);

        if (hasExceedingLength) {
            throw new OtpException(-4087);
        }
    }

    /**
     * Overwrites all 4 stored check-digit bytes with the digits computed from data.
     */
    private static void storeCode(byte[] data, SessionState session) {
        byte[] digits = computeDigits(data, session);
        System.arraycopy(digits, 0, session.config.checkDigits, 0, 4);
    }

    /**
     * Returns the digestOf result for data; the clone plays no part in that result.
     */
    private static byte[] digest(byte[] data,byte algorithm){
        byte[] digest_in = ByteUtils.cloneBytes(data);
        byte[] key = CryptoUtils.digestOf(algorithm, data).getData();
        CryptoUtils.wipe(digest_in);
        return key;
    }

    /**
     * The key string comes from hashPair over seedB and a fixed hex constant, so every call uses
     * the same key string.
     */
    private static byte[] deriveMac(byte[] data, SessionState session, String pwd){
        return computeMac(data,session,pwd, CryptoUtils.toHex(CryptoUtils.hashPair(seedB,
                CryptoUtils.hexStringToBytes("B3ED8FB496B1FF8567B26178583EB91F01D853E5D7B8B63F75C2C50ED6FC3E80300D986DD3A70A66C65A48F02127111A7B5B260A88E0911561B6FF873F90D5D8"))
                .getData()));
    }

    /**
     * Concatenates password, label, block and the hex-decoded key and hashes them with algorithm
     * 3; that digest and configData feed derivePbkdf2 for a 16-byte result.
     */
    public static byte[] computeMac(byte[] configData, SessionState session, String pwd, String aesKeyInHexString) {
        // The password takes part only after generateResponse has set config.done; otherwise an
        // empty string is used.
        pwd = (session.config.done && !CryptoUtils.isNullOrEmpty(pwd)) ? pwd : "";
        byte[] bytes_pwd = pwd.getBytes();
        byte[] bytes_label = session.counters.label.getBytes();
        byte[] bytes_data = session.counters.block;
        byte[] bytes_aES = CryptoUtils.hexStringToBytes(aesKeyInHexString);

        byte[] hmac_input = new byte[bytes_pwd.length + bytes_label.length + bytes_data.length + bytes_aES.length];
        int offset = 0;
        System.arraycopy(bytes_pwd, 0, hmac_input, offset, bytes_pwd.length);
        offset += bytes_pwd.length;
        System.arraycopy(bytes_label, 0, hmac_input, offset, bytes_label.length);
        offset += bytes_label.length;
        System.arraycopy(bytes_data, 0, hmac_input, offset, bytes_data.length);
        offset += bytes_data.length;
        System.arraycopy(bytes_aES, 0, hmac_input, offset, bytes_aES.length);
        byte[] key_digest = CryptoUtils.digestOf((byte) 3, hmac_input).getData();

        // Iterations are index times 10 to the power flagsByte, so index 2 and flagsByte 3 give
        // 2000; a product of 0 is raised to 1.
        int iter = session.counters.index;
        for (int j = 0; j < session.counters.flagsByte; ++j) iter *= 10;
        if (iter == 0) iter = 1;

        byte[] hmac = (CryptoUtils.derivePbkdf2((byte) 3, configData, key_digest, iter, 16)).getData();
        CryptoUtils.wipe(bytes_aES);
        CryptoUtils.wipe(hmac_input);
        CryptoUtils.wipe(key_digest);
        return hmac;
    }

    /**
     * Checks a supplied or derived code against the stored check digits with retry counting, and
     * on success returns the 16-byte output from updateState.
     */
    protected static KeyResult authenticate(byte[] app_type_or_respose, int inputLength, SessionState session, String pwd) {
        byte appMode = session.config.state;
        boolean isDSS1 = appMode == 56 || appMode <= 0;
        KeyResult result;
        byte[] data = ByteUtils.cloneBytes(app_type_or_respose);
        int l = inputLength;

        // With tagByte at most 7, validation follows counters.enabled or a non-zero input; above
        // 7, it follows config.ready alone.
        if (session.counters.tagByte <= 7 ? (session.counters.enabled || !CryptoUtils.isAllZero(app_type_or_respose)) : session.config.ready) {
            int test = validateInput(app_type_or_respose, inputLength, session);

            if (test != 0) {
                CryptoUtils.wipe(data);
                return errorResult(test, session);
            }
        } else if (!CryptoUtils.isAllZero(app_type_or_respose)) {
            CryptoUtils.wipe(data);
            return errorResult(-4066, session);
        } else {
            String stringToEncrypt = isDSS1 ? hexFingerprint(session) : deriveString(session);
            data = stringToEncrypt.getBytes();
            l = stringToEncrypt.length();
        }

        // Only the 4-byte computed digits are compared, so equal digits pass even when the inputs
        // differ.
        byte[] code = computeDigits(data, session);
        boolean codeMatches = true;
        byte[] storedCode = session.config.checkDigits;

        for (int i = 0; i < 4; i++) {
            if (code[i] != storedCode[i]) {
                codeMatches = false;
                break;
            }
        }

        // A match resets the remaining attempts to maxRetries and sets code to 1.
        if (codeMatches) {
            session.config.code = 1;
            session.config.length = session.counters.maxRetries;
        } else if (session.config.length != 0) {
            session.config.length--;
            CryptoUtils.wipe(data);

            result = new KeyResult(-4029, session.config.code, RecordCodec.serialize(session), session.config.length, null);
            return result;
        } else if (session.counters.lockPolicy == 0) {
            session.wipeSecrets();
            session.config.code = 2;
            CryptoUtils.wipe(data);

            return errorResult(-4030, session);
        } else {
            // Any other lock policy sets code 3 and carries on exactly as after a match.
            session.config.code = 3;
        }

        byte[] output = new byte[16];
        // The raw input is passed alongside data so that updateState can tell an all-zero code
        // from a derived one.
        updateState(session, app_type_or_respose, inputLength, data, l, output, pwd);
        CryptoUtils.wipe(data);

        return result = new KeyResult(0, session.config.code, RecordCodec.serialize(session), 0, output);
    }

    /**
     * Hex digits carry no zero padding, so byte 0x05 adds "5" and 0xAB adds "ab", giving 6 to 12
     * characters.
     */
    private static String hexFingerprint(SessionState session) {

        byte[] block = session.counters.block;
        String a = Integer.toHexString(block[0] & 0xFF);
        String b1 = Integer.toHexString(block[2] & 0xFF);
        String c = Integer.toHexString(block[4] & 0xFF);
        String d = Integer.toHexString(block[6] & 0xFF);
        String e = Integer.toHexString(block[8] & 0xFF);
        String f = Integer.toHexString(block[10] & 0xFF);
        String stringToEncrypt = a + b1 + c + d + e + f;
        return stringToEncrypt;
    }

    /**
     * Hashes the first inputLength bytes of data, the first 10 label bytes and seedA, rehashing
     * the digest until index plus one rounds are done, then keeps the first 16 bytes.
     */
    private static byte[] hashKey(byte[] data, int inputLength, SessionState session) {
        byte[] result = new byte[inputLength + 10 + 16];
        byte[] clonedData = ByteUtils.cloneBytes(data);
        int offset = 0;

        System.arraycopy(clonedData, 0, result, offset, inputLength);
        offset += inputLength;
        System.arraycopy(session.counters.label.getBytes(), 0, result, offset, 10);
        offset += 10;
        System.arraycopy(seedA, 0, result, offset, 16);

        // Index 0 hashes once; each further round hashes the previous digest alone.
        for (int i = 0; i < session.counters.index + 1; i++) {
            byte[] digest = (CryptoUtils.digestOf((byte) 3, result)).getData();
            result = digest;
        }

        byte[] deriveString = new byte[16];
        System.arraycopy(result, 0, deriveString, 0, 16);
        CryptoUtils.wipe(result);
        CryptoUtils.wipe(clonedData);

        return deriveString;
    }

    /**
     * Check mode 1 fills byte 0 with one checksum digit, mode 2 fills all 4 bytes from a digest,
     * and any other mode returns 4 zero bytes.
     */
    private static byte[] computeDigits(byte[] data, SessionState session) {
        byte[] code;
        byte app_type = session.config.state;
        boolean isDSS1 = app_type == 56;

        code = new byte[4];

        if (session.counters.checkMode == 1) {
            isDSS1 = isDSS1 || app_type <= 0;
            // States 56 or at or below 0 use the raw sum; others reduce it mod 32 first, so a sum
            // of 45 gives 5 or 3.
            int newChecksum = isDSS1 ? checksum(data, false) : checksum(data, true);
            code[0] = (byte) (newChecksum % 10);
        } else if (session.counters.checkMode == 2) {
            isDSS1 = isDSS1 || app_type < 5;
            // States 56 or below 5 use digest algorithm 1; the rest use algorithm 3.
            byte algo = isDSS1 ? (byte) 1 : (byte) 3;
            byte[] newDigest = digest(data, algo);
            System.arraycopy(newDigest, 0, code, 0, 4);
        }

        return code;
    }

    /**
     * Builds 16 bytes from 10 repeated data bytes and label characters, then encrypts with the
     * block index plus one times.
     */
    private static byte[] expandKey(byte[] data, SessionState session) {
        byte[] key_digest = new byte[16];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(data, 0, data.length);
        // The buffer doubles until it exceeds 10 bytes, so 3 bytes grow to 12; empty data never
        // grows and the 10-byte copy then throws.
        for (int m = 1; m < 8; m++) {
            byte[] temp = outputStream.toByteArray();
            outputStream.write(temp, 0, temp.length);
            if (outputStream.size() > 10) {
                break;
            }
        }
        byte[] key_t = outputStream.toByteArray();
        System.arraycopy(key_t, 0, key_digest, 0, 10);

        // Label characters from the fifth onward fill bytes 10 and up, so a 10-character label
        // fills exactly bytes 10 to 15.
        String y = session.counters.label.substring(3);
        System.arraycopy(y.getBytes(), 1, key_digest, 10, y.length() - 1);
        for (int n = 0; n <= session.counters.index; n++) {
            byte[] result = CryptoUtils.encrypt((byte) 2, (byte) 2, session.counters.block, null, key_digest).getData();
            key_digest = result;
        }
        outputStream.reset();
        CryptoUtils.wipe(key_t);

        return key_digest;
    }

    /**
     * Carries a status code and a payload that is null on every error path of generateResponse.
     */
    public static final class CryptoResponse extends BaseResult {

        byte[] payload;

        public CryptoResponse(int code, byte[] data) {
            super(code);
            this.payload = data;
        }
    }
}
