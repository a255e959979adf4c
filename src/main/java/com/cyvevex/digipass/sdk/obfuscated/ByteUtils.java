package com.cyvevex.digipass.sdk.obfuscated;

import app.tlv.CryptoSettings;
import java.math.BigInteger;

/**
 * One crypto application (slot) of a token record, as RecordCodec reads it from the TLV tags
 * 17/61 or the short record, plus the byte helpers the OTP core shares.
 */
public final class ByteUtils {

    /** Tag 19 (tag 52 in the state block): the slot may generate. */
    public boolean active;
    /** Tag 18: the slot works with the second key pair. */
    public boolean locked;
    /** Tag 20: slot number 1 to 8, or 100 for the default slot. */
    public byte state;
    /** Tag 21: 12-character slot name. */
    public String label = "";
    /** Tag 23: the four flag bytes. */
    public CryptoSettings settings = new CryptoSettings();
    /** Tag 22: the final cipher pass uses both key halves. */
    public boolean verified;
    /** Tag 24: number of challenge fields, 0 to 8. */
    public byte retries;
    /** Tags 25 to 32: minimum length of each challenge field. */
    public byte[] serial = new byte[8];
    /** Tags 33 to 40: maximum length of each challenge field. */
    public byte[] challenge = new byte[8];
    /** Tag 41: number of code digits, 3 to 16. */
    public int counter;
    /** Tag 42: number of digits of the second part, 0 to 10. */
    public int limit;
    /** Tag 43: a check digit is appended to the code. */
    public boolean synced;
    /** Tag 44: output 0 decimal, 1 hexadecimal, 2 decimal of the block value. */
    public byte mode;
    /** Tag 54: event counter, raised by each generation of an event slot. */
    public long startTime;
    /** Tag 53: time of the last generation (seconds). */
    public long expiryTime;
    /** Input class of the slot, from {@link DigipassUtil#classify}. */
    public byte pinLength;

    public static byte[] cloneBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    /** Big-endian unsigned value of the bytes (at most 8). */
    public static long bytesToLong(byte[] data) {
        long value = 0;
        for (int i = 0; i < data.length; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /** The low 32 bits, big-endian. */
    public static byte[] longToBytes(long value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static boolean d(long value, long mask) {
        return (value & mask) != 0;
    }

    /**
     * Decimal form of the unsigned big-endian value, zero-padded to the digits of the largest
     * value of that many bytes (20 for 8 bytes).
     */
    public static String hexToDecimal(byte[] data) {
        byte[] max = new byte[data.length];
        java.util.Arrays.fill(max, (byte) 0xFF);
        int width = new BigInteger(1, max).toString().length();
        StringBuilder digits = new StringBuilder(new BigInteger(1, data).toString());
        while (digits.length() < width) {
            digits.insert(0, '0');
        }
        return digits.toString();
    }

    /** Value of an ASCII hex digit, or -1. */
    public static int hexDigitValue(byte c) {
        return Character.digit((char) c, 16);
    }
}
