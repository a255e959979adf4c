package app.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import app.charset.CharsetUtil;

/**
 * Public entry to Crypto and CryptoHelper: ciphers, digests, MACs, PBKDF2 and random bytes, with
 * failures given as result codes, plus the hex and text helpers their callers use.
 * Algorithms: 1 DES, 2 3DES, 3 AES. Modes: 1 ECB, 2 CBC, 3 CFB8, 4 CTR. Digests: 1 MD5,
 * 2 SHA-1, 3 SHA-256, 4 SHA-512. MACs: 2 HMAC-SHA1, 3 HMAC-SHA256.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static CryptoResult encrypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        return process(true, algorithm, mode, key, iv, data);
    }

    public static CryptoResult decrypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        return process(false, algorithm, mode, key, iv, data);
    }

    private static CryptoResult process(boolean isEncryption, byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        if (key == null)
            return new CryptoResult(-4203);
        if (data == null)
            return new CryptoResult(-4205);

        try {
            return new CryptoResult(0, Crypto.process(isEncryption, algorithm, mode, key, iv, data));
        } catch (CryptoException e) {
            return new CryptoResult(e.getCode());
        } catch (RuntimeException e) {
            // The engines reject a key or data of the wrong length this way.
            return new CryptoResult(-4299);
        }
    }

    public static CryptoResult digestOf(byte digestType, byte[] data) {
        return Crypto.hash(digestType, data);
    }

    public static CryptoResult createMac(byte macType, byte[] data, byte[] key) {
        return Crypto.mac(macType, data, key);
    }

    /**
     * HMAC-SHA256 of data under key.
     */
    public static CryptoResult hashPair(byte[] data, byte[] key) {
        return Crypto.mac((byte) Crypto.MAC_HMAC_SHA256, data, key);
    }

    /**
     * PBKDF2 with HMAC over the given digest (2 SHA-1, 3 SHA-256), giving length bytes.
     */
    public static CryptoResult derivePbkdf2(byte digestType, byte[] password, byte[] salt, int iterations, int length) {
        if (password == null)
            return new CryptoResult(-4203);
        if (salt == null)
            return new CryptoResult(-4205);
        if (iterations <= 0 || length <= 0)
            return new CryptoResult(-4209);

        Digest digest;
        switch (digestType) {
            case Crypto.DIGEST_SHA1:
                digest = new SHA1Digest();
                break;
            case Crypto.DIGEST_SHA256:
                digest = new SHA256Digest();
                break;
            default:
                return new CryptoResult(-4201);
        }

        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
        generator.init(password, salt, iterations);
        KeyParameter derived = (KeyParameter) generator.generateDerivedParameters(length * 8);
        return new CryptoResult(0, derived.getKey());
    }

    /**
     * length random bytes.
     */
    public static CryptoResult resultForCode(int length) {
        return Crypto.randomKey(length);
    }

    /**
     * The hidden strings are not decoded here: their hex form only becomes the characters of its
     * bytes, still hidden, one per byte, so each keeps the length and the place in a file format
     * that the callers count on.
     */
    public static String decryptString(String hidden) {
        return new String(hexStringToBytes(hidden), StandardCharsets.ISO_8859_1);
    }

    public static void wipe(byte[] data) {
        if (data != null)
            Arrays.fill(data, (byte) 0);
    }

    /**
     * True for null and for bytes that are all zero.
     */
    public static boolean isAllZero(byte[] data) {
        if (data != null) {
            for (byte b : data) {
                if (b != 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * True for two or more bytes that each rise by one, or each fall by one ("1234", "4321").
     */
    public static boolean isSequential(byte[] data) {
        if (data == null || data.length < 2)
            return false;

        int step = data[1] - data[0];
        if (step != 1 && step != -1)
            return false;
        for (int i = 2; i < data.length; i++) {
            if (data[i] - data[i - 1] != step)
                return false;
        }
        return true;
    }

    public static boolean isWeak(String code) {
        return code != null && isSequential(code.getBytes());
    }

    public static String toHex(byte[] data) {
        return CharsetUtil.toHex(data);
    }

    public static byte[] hexStringToBytes(String hex) {
        return CharsetUtil.fromHex(hex);
    }

    /**
     * Decodes hex into out from offset on and returns the number of bytes written.
     */
    public static int hexToBytes(String hex, byte[] out, int offset) {
        byte[] data = CharsetUtil.fromHex(hex);
        System.arraycopy(data, 0, out, offset, data.length);
        return data.length;
    }

    /**
     * True for a non-empty, even-length string of hex digits.
     */
    public static boolean isHexString(String s) {
        return !CharsetUtil.isEmpty(s) && s.length() % 2 == 0 && CharsetUtil.isHex(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return CharsetUtil.isEmpty(s);
    }

    /**
     * True for a non-empty string of the digits 0 to 9.
     */
    public static boolean isNumericString(String s) {
        if (CharsetUtil.isEmpty(s))
            return false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9')
                return false;
        }
        return true;
    }

    /**
     * True for null, empty, or ASCII letters and digits only. SecureStore maps '-', '_' and '.'
     * in store names to 'x' before this check, so letters must pass.
     */
    public static boolean isEmptyOrDigits(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (!(ch >= '0' && ch <= '9') && !(ch >= 'a' && ch <= 'z') && !(ch >= 'A' && ch <= 'Z'))
                    return false;
            }
        }
        return true;
    }
}
