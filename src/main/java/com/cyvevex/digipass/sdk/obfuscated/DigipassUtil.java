package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoUtils;
import app.tlv.OtpException;
import app.tlv.RecordCodec;
import app.tlv.SessionState;
import otp.result.StatusResult;

/**
 * Record checks and slot rules shared by RecordCodec, OtpGenerator and the facade.
 */
public final class DigipassUtil {

    /**
     * Checks a 56-byte short record: the three serial letters at bytes 2 to 4 must be A to Z.
     * Returns 0, or -4003.
     */
    public static int k(byte[] record) {
        for (int i = 2; i < 5; i++) {
            if (record[i] < 'A' || record[i] > 'Z') {
                return -4003;
            }
        }
        return 0;
    }

    /** Checks a record given as text (hex): 0, -4001 when empty, -4002 when not hex bytes. */
    public static int c(String text) {
        if (CryptoUtils.isNullOrEmpty(text)) {
            return -4001;
        }
        return CryptoUtils.isHexString(text) && text.length() % 2 == 0 ? 0 : -4002;
    }

    public static byte[] m(String text) {
        return CryptoUtils.hexStringToBytes(text);
    }

    /** Checks a pre-verified key block: it must hold at least 16 bytes (-4008). */
    public static int d(byte[] key) {
        return key == null || key.length < 16 ? -4008 : 0;
    }

    /** Converts a server time (Unix seconds) into the offset to the device clock. */
    public static long e(long serverTime) {
        return serverTime - System.currentTimeMillis() / 1000L;
    }

    /**
     * Properties of an instance: serial (label), record version (format), whether a PIN protects
     * it (valid) and its activation sequence number (code). A key block, when given, is checked as
     * RecordCodec.parseVerified does.
     */
    public static StatusResult f(byte[] record, byte[] inner, byte[] key) {
        try {
            SessionState session = key == null ? RecordCodec.parseWithCode(record, inner)
                    : RecordCodec.parseVerified(record, inner, key);
            StatusResult result = new StatusResult(0);
            result.setLabel(session.counters.label);
            result.setFormat(session.counters.tagByte);
            result.setValid(session.counters.tagByte <= 7 ? session.counters.enabled : session.config.ready);
            result.setCode(session.counters.m);
            session.wipeSecrets();
            return result;
        } catch (OtpException e) {
            return new StatusResult(e.getErrorCode());
        } catch (Exception e) {
            return new StatusResult(-4999, e);
        }
    }

    /**
     * Input class of a slot: 0 no challenge field, 1 optional fields, 2 one required field,
     * 3 several fields of which the first is required.
     */
    public static byte classify(ByteUtils slot) {
        if (slot.retries == 0) {
            return 0;
        }
        if (slot.serial[0] == 0) {
            return 1;
        }
        return (byte) (slot.retries == 1 ? 2 : 3);
    }

    /** Whether an active slot of the record has the given locked flag. */
    public static boolean anyMatching(SessionState session, boolean locked) {
        for (int i = 0; i < session.slotCount; i++) {
            ByteUtils slot = session.getSlots()[i];
            if (slot.active && slot.locked == locked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request data from the device code: the first 4 bytes of its SHA-256, top bit clear. Null
     * when there is no code, or when the record does not bind its codes to it and the caller does
     * not ask for it.
     */
    public static byte[] computeOtp(SessionState session, ByteUtils slot, String authCode, boolean always) {
        if (CryptoUtils.isNullOrEmpty(authCode) || !(always || session.counters.useTagDerive)) {
            return null;
        }
        byte[] digest = CryptoUtils.digestOf((byte) 3, authCode.getBytes()).getData();
        byte[] block = ByteUtils.copyRange(digest, 0, 4);
        block[0] &= 0x7F;
        CryptoUtils.wipe(digest);
        return block;
    }

    /**
     * Luhn check character over ASCII digits (numeric) or hex digits, from the right: every
     * second value doubled and its digits summed. Returns the character '0'-'9' or '0'-'F'.
     */
    public static int computeCheckChar(byte[] data, int length, boolean numeric) {
        int base = numeric ? 10 : 16;
        int sum = 0;
        boolean twice = true;
        for (int i = length - 1; i >= 0; i--) {
            int v = ByteUtils.hexDigitValue(data[i]);
            if (twice) {
                v *= 2;
                v = v / base + v % base;
            }
            sum += v;
            twice = !twice;
        }
        int check = (base - sum % base) % base;
        return Character.toUpperCase(Character.forDigit(check, base));
    }
}
