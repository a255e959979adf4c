package server;

import app.charset.CodecRegistry;
import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import app.tlv.RecordCodec;
import com.cyvevex.digipass.sdk.obfuscated.DigipassCrypto;
import format.error.CodecException;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import otp.api.OtpFacade;
import otp.result.PairResult;

/**
 * The bank's side of one authenticator instance, by the project's own OTP core: its static and
 * dynamic vector (RecordCodec's TLV form), the secure-channel messages made for it (SecureChannelParser's format)
 * and the check of the codes the app signs with it. The bank keeps its copy of the instance under
 * a PIN of its own: the code depends on the key, the event counter and the challenge, not on the
 * PIN. Slot 1 signs a challenge of 8 digits with the event counter, giving 7 digits and a check
 * digit.
 */
final class Instance {

    static final SecureRandom RANDOM = new SecureRandom();

    private static final String BANK_PIN = "730519";
    // How many codes the app may have made that the bank did not see (scanned transactions, a
    // list loaded twice) before the next one it checks.
    private static final int LOOK_AHEAD = 20;
    private static final String RECORD_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%";

    final String serial;
    private final byte[] block = random(16);
    private final byte[] staticVector;
    private final byte[] dynamicVector;
    private byte[] state;

    Instance(String serial) {
        this.serial = serial;
        // Slot 1: active, one challenge field, 7 digits and a check digit, event counter and AES.
        byte[] slot = tlv(19, 1, 18, 0, 20, 1, 22, 0, 24, 1, 41, 7, 42, 0, 43, 1, 44, 0);
        slot = join(slot, field(21, "TAN SIGNING ".getBytes()), field(23, new byte[] {0, 2, 0x44, 0}));
        // PIN of 4 to 8 digits, 3 tries, a 4-byte check value; activation sequence number 1.
        byte[] fields = join(field(1, serial.substring(0, 3).getBytes()), field(2, block),
                tlv(3, 1, 4, 4, 5, 8, 6, 0, 7, 0, 8, 3, 9, 10, 10, 0, 11, 2, 12, 0, 14, 0, 15, 0, 16, 0, 56, 1),
                field(17, slot));
        staticVector = join(new byte[] {0, 8, (byte) (fields.length >> 8), (byte) fields.length}, fields);

        // A new instance has no PIN: its check value and the key that wraps its code key come from
        // the code derived from block and serial.
        byte[] blank = dynamic(new byte[4], new byte[16], new byte[16]);
        try {
            String derived = DigipassCrypto.deriveString(RecordCodec.parseWithCode(staticVector, blank));
            byte[] check = Arrays.copyOf(CryptoUtils.digestOf((byte) 3, derived.getBytes()).getData(), 4);
            byte[] unlock = DigipassCrypto.challenge(staticVector, dynamic(check, new byte[16], new byte[16]),
                    null, 0, null).getKey();
            dynamicVector = dynamic(check, wrap(unlock, random(16)), wrap(unlock, new byte[16]));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        state = OtpFacade.computeResponseText(staticVector, dynamicVector, null, BANK_PIN, serial).getData();
    }

    private byte[] dynamic(byte[] check, byte[] codeKey, byte[] secondKey) {
        byte[] slotState = join(tlv(20, 1, 52, 1), field(54, new byte[4]), field(53, new byte[4]));
        return join(tlv(45, 7, 46, 1), field(47, serial.substring(3).getBytes()), field(48, check),
                tlv(49, 3), field(50, codeKey), field(51, secondKey), tlv(57, 1, 59, 0, 74, 7),
                field(17, slotState));
    }

    /** The activation letter: both vectors in clear, the static one after its 2-byte length. */
    String letter() {
        byte[] length = {(byte) (staticVector.length >> 8), (byte) staticVector.length};
        return message(0, null, join(length, staticVector, dynamicVector), null);
    }

    /**
     * The instance activation for the device that scanned the letter: the dynamic vector,
     * encrypted under SHA-256(block || device code).
     */
    String instanceActivation(String challenge, String deviceCode) {
        byte[] key = Arrays.copyOf(CryptoUtils.digestOf((byte) 3, join(block, deviceCode.getBytes())).getData(), 16);
        return message(1, challenge, dynamicVector, key);
    }

    /** A transaction (or sign-in challenge) showing the text, encrypted under the block. */
    String transaction(String challenge, String text) throws CodecException {
        return message(3, challenge, CryptoUtils.hexStringToBytes(record(text)), block);
    }

    /** A deactivation of the instance: its activation sequence number as the version "0001". */
    String deactivation() {
        return message(2, null, new byte[] {0, 1}, block);
    }

    /**
     * Whether the response is the code the instance gives for the message's challenge at one of
     * the next event counts; a match moves the bank's count past it.
     */
    synchronized boolean verify(String message, String response) {
        CallParams params = OtpFacade.parseParams(message).getParams();
        byte[] next = state;
        for (int i = 0; i < LOOK_AHEAD && params != null; i++) {
            PairResult code = OtpFacade.generateCode(staticVector, next, params, BANK_PIN, 0L, 1, serial);
            if (code.getCode() != 0) {
                return false;
            }
            next = code.getData();
            if (code.getFirst().equals(response)) {
                state = next;
                return true;
            }
        }
        return false;
    }

    static String challenge() {
        return String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * The colour-code record RecordParser reads: a 3-byte header (flag E, codec 2), then the text
     * packed three characters to two bytes. The text is "title&key=value&..." (or one field); each
     * part is written in codec 2, which escapes what the packed alphabet lacks.
     */
    static String record(String text) throws CodecException {
        StringBuilder encoded = new StringBuilder();
        String[] parts = text.split("&", -1);
        for (int i = 0; i < parts.length; i++) {
            int split = i == 0 ? -1 : parts[i].indexOf('=');
            encoded.append(i == 0 ? "" : "&");
            if (split < 0) {
                encoded.append(CodecRegistry.getCodec(2).encode(parts[i]));
            } else {
                encoded.append(CodecRegistry.getCodec(2).encode(parts[i].substring(0, split))).append('=')
                        .append(CodecRegistry.getCodec(2).encode(parts[i].substring(split + 1)));
            }
        }
        while (encoded.length() % 3 != 0) {
            encoded.append(' ');
        }
        StringBuilder packed = new StringBuilder("00000A");
        for (int i = 0; i < encoded.length(); i += 3) {
            int value = 0;
            for (int j = 0; j < 3; j++) {
                value = value * 40 + RECORD_ALPHABET.indexOf(encoded.charAt(i + j));
            }
            packed.append(String.format("%04X", value));
        }
        return packed.toString();
    }

    /** A secure-channel message; the payload is encrypted (AES-128-CTR) when a key is given. */
    private String message(int type, String challenge, byte[] payload, byte[] key) {
        byte[] head = join(new byte[] {(byte) type}, messageField(1, serial.getBytes()),
                challenge == null ? new byte[0] : messageField(2, challenge.getBytes()));
        if (key == null) {
            return CryptoUtils.toHex(join(head, messageField(3, payload)));
        }
        byte[] iv = random(16);
        byte[] secret = CryptoUtils.encrypt((byte) 3, (byte) 4, key, iv, payload).getData();
        return CryptoUtils.toHex(join(head, messageField(4, join(iv, secret))));
    }

    /** A message field: tag, 2-byte length, value. */
    private static byte[] messageField(int tag, byte[] value) {
        return join(new byte[] {(byte) tag, (byte) (value.length >> 8), (byte) value.length}, value);
    }

    private static byte[] wrap(byte[] key, byte[] data) {
        return CryptoUtils.encrypt((byte) 3, (byte) 2, key, null, data).getData();
    }

    /** Vector fields of one byte each, given as tag, value, tag, value... */
    private static byte[] tlv(int... tagsAndValues) {
        byte[] out = new byte[tagsAndValues.length / 2 * 3];
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            out[i / 2 * 3] = (byte) tagsAndValues[i];
            out[i / 2 * 3 + 1] = 1;
            out[i / 2 * 3 + 2] = (byte) tagsAndValues[i + 1];
        }
        return out;
    }

    private static byte[] field(int tag, byte[] value) {
        return join(new byte[] {(byte) tag, (byte) value.length}, value);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
