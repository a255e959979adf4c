package com.cyvevex.digipass.sdk.obfuscated;

/**
 * The static part of a token record (the outer record): serial, instance block and PIN policy.
 * Comments give the TLV tag RecordCodec reads the field from.
 */
public final class CryptoConfig {
    /** Record byte 1: format version; up to 7 the 56-byte short form, 8 the TLV form. */
    public byte tagByte;
    /** Tags 1 and 47, or 73: the 10-character serial number. */
    public String label = "";
    /** Tag 2: the 16-byte instance block (secret). */
    public byte[] block = new byte[16];
    /** Tag 3: a PIN is required (short form). */
    public boolean enabled;
    /** Tags 4 and 5: minimum and maximum PIN length. */
    public int counter;
    public int offset;
    /** Tag 7: sequential or repeated PINs are refused. */
    public boolean active;
    /** Tag 11: PIN check value, 1 one digit, 2 four digest bytes. */
    public byte checkMode;
    /** Tag 8: PIN tries after a right PIN. */
    public byte maxRetries;
    /** Iteration exponent of the PIN MAC (short form). */
    public byte flagsByte;
    /** Tag 10: 0 wipes the keys when the tries run out. */
    public byte lockPolicy;
    /** Tag 9: iteration base of the PIN MAC. */
    public int index;
    /** Tag 56: activation sequence number. */
    public byte m;
    public boolean n;
    /** Tag 12: slot keys are rederived by digest. */
    public boolean legacyDerive;
    public boolean p;
    public boolean q;
    public boolean r;
    public boolean s;
    /** Tag 60: the record holds a default slot (tag 61). */
    public boolean t;
    public byte u;
    /** Tag 70: zero-padding width of combined codes. */
    public byte padDigits;
    /** Tag 71: slot keys are rederived from the device code. */
    public boolean useTagDerive;
}
