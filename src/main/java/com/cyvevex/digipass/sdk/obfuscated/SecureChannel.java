package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoResult;
import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import app.tlv.OtpException;
import app.tlv.RecordCodec;
import app.tlv.SessionState;
import otp.result.ByteResult;
import otp.result.DataResult;
import otp.result.NamedByteResult;
import otp.result.PairResult;
import otp.result.TextResult;

/**
 * Operations on an instance (its static vector, the record, and dynamic vector, the inner
 * record; see RecordCodec) driven by a secure-channel message parsed by {@link SecureChannelParser}.
 *
 * <p>An encrypted payload (message tag 4) is a 16-byte IV followed by the payload encrypted with
 * AES-128-CTR. The key is, by message:
 * <ul>
 * <li>transaction, deactivation, information ({@link #readPayload}): the instance block, tag 2 of the
 * static vector;</li>
 * <li>license activation ({@link #preactivate}): the first 16 bytes of SHA-256(activation key);</li>
 * <li>instance activation ({@link #activateInstance}): the first 16 bytes of SHA-256(block || device code).</li>
 * </ul>
 * The payload of a license activation is the static vector length (2 bytes, big-endian), the
 * static vector, then the dynamic vector; the app reads it in clear (tag 3) unless it was given an
 * activation key. The payload of an instance activation is the new dynamic vector, as for a new
 * instance (no PIN set); its challenge (tag 2) is what the activation signs. The device code is
 * the uppercase hex of the first 4 bytes of SHA-256(device password || serial); the device
 * password is the SDK's device fingerprint.
 * Error codes: -4013 the message names another serial, -4014 the message has no payload.
 */
public final class SecureChannel {

    /** Reads the payload of the message for the instance, decrypting it when it is encrypted. */
    public static TextResult readPayload(byte[] record, byte[] inner, CallParams params, String devicePassword) {
        try {
            SessionState session = RecordCodec.parseWithCode(record, inner);
            try {
                checkSerial(session, params);
                return new TextResult(0, CryptoUtils.toHex(payload(params, session.counters.block)));
            } finally {
                session.wipeSecrets();
            }
        } catch (OtpException e) {
            return new TextResult(e.getErrorCode());
        } catch (Exception e) {
            return new TextResult(-4999, e);
        }
    }

    /**
     * Generates the code of a slot over the challenge of the message, after checking the PIN;
     * {@code now} is the current time in Unix seconds as the caller knows it.
     */
    public static PairResult generateCode(byte[] record, byte[] inner, CallParams params, byte[] pin, int pinLength,
                               byte[] verifiedBlob, boolean verified, long now, int slot, String devicePassword,
                               byte checkDigit, boolean macOnly) {
        String challenge = params == null ? null : params.challenge;
        return OtpGenerator.computeResponse(record, inner, now - System.currentTimeMillis() / 1000L, slot, pin,
                pinLength, verifiedBlob, verified, challenge, challenge != null, null, false, devicePassword,
                null, false, checkDigit, macOnly);
    }

    /**
     * Activates a preactivated instance: the message carries its new dynamic vector, with no PIN
     * set. A PIN, when given, is then set on it as DigipassCrypto.verify sets a first PIN.
     */
    public static ByteResult activateInstance(byte[] record, byte[] inner, CallParams params, byte[] pin, int pinLength,
                               byte[] verifiedBlob, boolean verified, String devicePassword) {
        try {
            SessionState session = RecordCodec.parseWithCode(record, inner);
            byte[] key;
            try {
                checkSerial(session, params);
                key = digest(session.counters.block,
                        deviceCode(devicePassword, session.counters.label).getBytes());
            } finally {
                session.wipeSecrets();
            }
            byte[] activated = payload(params, key);
            if (!CryptoUtils.isAllZero(pin)) {
                DataResult set = DigipassCrypto.verify(record, activated, null, 0, pin, pinLength, devicePassword);
                if (set.getCode() != 0) {
                    return new ByteResult(set.getCode());
                }
                activated = set.getData();
            }
            SessionState state = RecordCodec.parseWithCode(record, activated);
            ByteResult result = new ByteResult(0, state.config.code, activated, 0);
            result.setSecret(record);
            state.wipeSecrets();
            return result;
        } catch (OtpException e) {
            return new ByteResult(e.getErrorCode());
        } catch (Exception e) {
            return new ByteResult(-4999, e);
        }
    }

    /** Preactivates an instance from a license activation message; the name is the device code. */
    public static NamedByteResult preactivate(CallParams params, String activationKey, String devicePassword,
                                    byte protectionType, long now) {
        try {
            byte[] key = activationKey == null ? null : digest(activationKey.getBytes(), new byte[0]);
            byte[] data = payload(params, key);
            int split = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            byte[] record = ByteUtils.copyRange(data, 2, split);
            byte[] inner = ByteUtils.copyRange(data, 2 + split, data.length - 2 - split);
            SessionState session = RecordCodec.parseWithCode(record, inner);
            try {
                checkSerial(session, params);
                return new NamedByteResult(0, session.config.code, record, inner,
                        deviceCode(devicePassword, session.counters.label));
            } finally {
                session.wipeSecrets();
            }
        } catch (OtpException e) {
            return new NamedByteResult(e.getErrorCode());
        } catch (Exception e) {
            return new NamedByteResult(-4999, e);
        }
    }

    private static void checkSerial(SessionState session, CallParams params) throws OtpException {
        if (params == null || !session.counters.label.equals(params.serialNumber)) {
            throw new OtpException(-4013);
        }
    }

    private static byte[] payload(CallParams params, byte[] key) throws OtpException {
        if (params.pinCode == null) {
            throw new OtpException(-4014);
        }
        byte[] data = CryptoUtils.hexStringToBytes(params.pinCode);
        if (!params.pinRequired) {
            return data;
        }
        if (data.length < 16) {
            throw new OtpException(-4011);
        }
        CryptoResult clear = CryptoUtils.decrypt((byte) 3, (byte) 4, key, ByteUtils.copyRange(data, 0, 16),
                ByteUtils.copyRange(data, 16, data.length - 16));
        if (clear.getCode() != 0) {
            throw new OtpException(clear.getCode());
        }
        return clear.getData();
    }

    private static String deviceCode(String devicePassword, String serial) {
        byte[] digest = digest((devicePassword == null ? "" : devicePassword).getBytes(), serial.getBytes());
        return CryptoUtils.toHex(ByteUtils.copyRange(digest, 0, 4));
    }

    /** The first 16 bytes of SHA-256(a || b). */
    private static byte[] digest(byte[] a, byte[] b) {
        byte[] data = new byte[a.length + b.length];
        System.arraycopy(a, 0, data, 0, a.length);
        System.arraycopy(b, 0, data, a.length, b.length);
        byte[] hash = CryptoUtils.digestOf((byte) 3, data).getData();
        CryptoUtils.wipe(data);
        return ByteUtils.copyRange(hash, 0, 16);
    }
}
