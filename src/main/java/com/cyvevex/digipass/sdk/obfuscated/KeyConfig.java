package com.cyvevex.digipass.sdk.obfuscated;

/**
 * The dynamic part of a token record (the inner record): PIN state, check digits and the wrapped
 * keys. Comments give the TLV tag RecordCodec reads the field from.
 */
public final class KeyConfig {
    /** Tag 45: key-handling state; 7 once the keys are wrapped under the PIN MAC. */
    public byte state;
    /** Tag 74 (the state below 7). */
    public byte mode;
    /** Tag 46: 1 usable, 2 locked after too many wrong PINs, 3 usable after a lockout. */
    public byte code;
    /** Tag 48: check value of the PIN. */
    public byte[] checkDigits = new byte[4];
    /** Tag 49: PIN tries left. */
    public byte length;
    /** Two-digit counter of the short record (byte 9). */
    public byte counterByte;
    /** Clear and wrapped (tag 50) first key, the code key of the slots. */
    public byte[] firstKey = new byte[16];
    public byte[] wrappedFirstKey = new byte[16];
    /** Clear and wrapped (tag 51) second key, used by locked slots. */
    public byte[] secondKey = new byte[16];
    public byte[] wrappedSecondKey = new byte[16];
    /** Tag 55: a PIN is set and required. */
    public boolean ready;
    public byte l;
    public boolean m;
    /** Tag 59: the device password takes part in the PIN MAC. */
    public boolean done;
    public byte o;
    /** Clear and wrapped (tag 64) key of the default slot. */
    public byte[] keyE = new byte[16];
    public byte[] keyF = new byte[16];
    public byte r;
    public byte[] s = new byte[16];
    public byte[] t = new byte[16];
    public byte u;
    /** Tag 69: the record was used for a combined code. */
    public boolean updated;
}
