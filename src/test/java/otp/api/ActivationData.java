package otp.api;

import app.crypto.CryptoUtils;
import app.tlv.RecordCodec;
import com.cyvevex.digipass.sdk.obfuscated.DigipassCrypto;
import java.io.ByteArrayOutputStream;

/**
 * What the bank side hands out for one instance: the static and dynamic vector (RecordCodec's TLV
 * form) and secure-channel messages (SecureChannelParser's format). Slot 1 signs a hex challenge of up to 16
 * digits with an event counter and AES, giving 7 digits and a check digit.
 */
public final class ActivationData {
    public static final String SERIAL = "ABC1234567";
    public static final byte[] BLOCK = CryptoUtils.hexStringToBytes("00112233445566778899AABBCCDDEEFF");
    public static final byte[] CODE_KEY = CryptoUtils.hexStringToBytes("0F1E2D3C4B5A69788796A5B4C3D2E1F0");

    public final byte[] staticVector;
    public final byte[] dynamicVector;

    private final String serial;

    public ActivationData(byte[] codeKey) throws Exception {
        this(SERIAL, codeKey);
    }

    /** The vectors of the instance with the given serial (3 letters, 7 digits). */
    public ActivationData(String serial, byte[] codeKey) throws Exception {
        this.serial = serial;
        ByteArrayOutputStream slot = new ByteArrayOutputStream();
        field(slot, 19, 1);
        field(slot, 18, 0);
        field(slot, 20, 1);
        field(slot, 21, "TAN SIGNING ".getBytes());
        field(slot, 22, 0);
        field(slot, 23, new byte[] {0x00, 0x02, 0x44, 0x00}); // blockModeA, hasSequence, expandedKey
        field(slot, 24, 1);
        field(slot, 41, 7);
        field(slot, 42, 0);
        field(slot, 43, 1);
        field(slot, 44, 0);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        field(body, 1, serial.substring(0, 3).getBytes());
        field(body, 2, BLOCK);
        int[][] policy = {{3, 1}, {4, 4}, {5, 8}, {6, 0}, {7, 0}, {8, 3}, {9, 10}, {10, 0}, {11, 2},
                {12, 0}, {14, 0}, {15, 0}, {16, 0}, {56, 1}};
        for (int[] p : policy) {
            field(body, p[0], p[1]);
        }
        field(body, 17, slot.toByteArray());
        byte[] fields = body.toByteArray();
        staticVector = new byte[fields.length + 4];
        staticVector[1] = 8;
        staticVector[2] = (byte) (fields.length >> 8);
        staticVector[3] = (byte) fields.length;
        System.arraycopy(fields, 0, staticVector, 4, fields.length);

        // The first code is derived from block and serial; its check value is SHA-256[0..4].
        byte[] blank = dynamic(new byte[4], new byte[16], new byte[16]);
        String derived = DigipassCrypto.deriveString(RecordCodec.parseWithCode(staticVector, blank));
        byte[] check = java.util.Arrays.copyOf(CryptoUtils.digestOf((byte) 3, derived.getBytes()).getData(), 4);
        // The key that unwraps the code keys before a PIN is set.
        byte[] unlock = DigipassCrypto.challenge(staticVector, dynamic(check, new byte[16], new byte[16]), null, 0, null).getKey();
        dynamicVector = dynamic(check, wrap(unlock, codeKey), wrap(unlock, new byte[16]));
    }

    private byte[] dynamic(byte[] check, byte[] wrapped1, byte[] wrapped2) {
        ByteArrayOutputStream state = new ByteArrayOutputStream();
        field(state, 20, 1);
        field(state, 52, 1);
        field(state, 54, new byte[4]);
        field(state, 53, new byte[4]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 45, 7);
        field(out, 46, 1);
        field(out, 47, serial.substring(3).getBytes());
        field(out, 48, check);
        field(out, 49, 3);
        field(out, 50, wrapped1);
        field(out, 51, wrapped2);
        field(out, 57, 1);
        field(out, 59, 0);
        field(out, 74, 7);
        field(out, 17, state.toByteArray());
        return out.toByteArray();
    }

    private static byte[] wrap(byte[] key, byte[] data) {
        return CryptoUtils.encrypt((byte) 3, (byte) 2, key, null, data).getData();
    }

    /** A secure-channel message; the payload is encrypted under the key when one is given. */
    public static String message(int type, String serial, String challenge, byte[] payload, byte[] key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        message(out, 1, serial.getBytes());
        if (challenge != null) {
            message(out, 2, challenge.getBytes());
        }
        if (key != null) {
            byte[] iv = CryptoUtils.resultForCode(16).getData();
            byte[] secret = CryptoUtils.encrypt((byte) 3, (byte) 4, key, iv, payload).getData();
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(iv, 0, 16);
            value.write(secret, 0, secret.length);
            message(out, 4, value.toByteArray());
        } else if (payload != null) {
            message(out, 3, payload);
        }
        return CryptoUtils.toHex(out.toByteArray());
    }

    private static void message(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void field(ByteArrayOutputStream out, int tag, int value) {
        field(out, tag, new byte[] {(byte) value});
    }

    private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
