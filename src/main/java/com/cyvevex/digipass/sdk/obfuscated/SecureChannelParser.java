package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import java.nio.charset.StandardCharsets;
import otp.result.ParamsResult;

/**
 * Parses a secure-channel message, the text a bank hands to the app (activation, transaction,
 * deactivation, information), into {@link CallParams}.
 *
 * <p>The message is a hex string (either case) of these bytes:
 * <pre>
 * byte 0      message type, into CallParams.digits: 0 license activation, 1 instance activation,
 *             2 deactivation, 3 transaction, 4 response, 36 information
 * then fields, each: tag (1 byte), length (2 bytes, big-endian), value
 *   tag 1     serial number, 10 ASCII characters (3 letters, 7 digits)  -&gt; serialNumber (required)
 *   tag 2     challenge, ASCII (hex digits for the usual slots)         -&gt; challenge
 *   tag 3     payload in clear                  -&gt; pinCode = the value as hex, pinRequired false
 *   tag 4     payload encrypted: 16-byte IV, then the payload encrypted with AES-128-CTR under
 *             the instance block (tag 2 of the static vector); see SecureChannel
 *                                               -&gt; pinCode = the value as hex, pinRequired true
 * </pre>
 * Other tags are skipped. The payload of a transaction is the colour-code record that
 * app.codec.record.parser.RecordParser reads, of a deactivation the 2-byte version "00NN".
 * Errors: -4010 empty, -4011 not hex or a field running past the end, -4012 no serial number.
 *
 * <p>Example, a transaction for ABC1234567 with challenge 12345678 and the clear payload
 * 0000004044 (a colour-code record):
 * <pre>
 * 03 01000A41424331323334353637 0200083132333435363738 0300050000004044
 * </pre>
 * (written without the spaces).
 */
public final class SecureChannelParser {

    public static ParamsResult parse(String message) {
        if (CryptoUtils.isNullOrEmpty(message)) {
            return new ParamsResult(-4010);
        }
        if (!CryptoUtils.isHexString(message) || message.length() % 2 != 0) {
            return new ParamsResult(-4011);
        }
        byte[] data = CryptoUtils.hexStringToBytes(message);
        CallParams params = new CallParams();
        params.digits = data[0];
        int pos = 1;
        while (pos < data.length) {
            if (pos + 3 > data.length) {
                return new ParamsResult(-4011);
            }
            int tag = data[pos];
            int length = ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
            pos += 3;
            if (pos + length > data.length) {
                return new ParamsResult(-4011);
            }
            byte[] value = ByteUtils.copyRange(data, pos, length);
            pos += length;
            switch (tag) {
                case 1:
                    params.serialNumber = new String(value, StandardCharsets.UTF_8);
                    break;
                case 2:
                    params.challenge = new String(value, StandardCharsets.UTF_8);
                    break;
                case 3:
                case 4:
                    params.pinCode = CryptoUtils.toHex(value);
                    params.pinRequired = tag == 4;
                    break;
            }
        }
        if (params.serialNumber == null) {
            return new ParamsResult(-4012);
        }
        return new ParamsResult(0, params);
    }
}
