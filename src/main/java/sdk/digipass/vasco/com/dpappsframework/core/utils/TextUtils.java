/*
 * Static helpers that wrap CryptoUtils for cipher calls, a MAC and random hex, plus
 * percent-decoding, ASCII letter checks and delimiter splitting into arrays and maps. Each crypto
 * helper turns hex strings into bytes, calls CryptoUtils, and turns a non-zero result code into a
 * RuntimeException. parseMap is built on split, and isAlpha on isAsciiLetter and isNullOrEmpty.
 */
package sdk.digipass.vasco.com.dpappsframework.core.utils;

import app.crypto.CryptoResult;
import app.crypto.CryptoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public final class TextUtils {
    private static final String TAG = TextUtils.class.getCanonicalName();
    private TextUtils()
    {
    }

    /**
     * Hex-decodes key and IV, runs CryptoUtils.decrypt over the bytes with the fixed byte
     * arguments 3 and 4, and returns its output; null or empty input returns an empty array
     * without calling the library.
     */
    public static byte[] encrypt(byte[] encryptedData, String IV, String AESKey) {
        if(encryptedData != null && encryptedData.length != 0) {
            CryptoResult rv = CryptoUtils.decrypt((byte)3, (byte)4, toBytes(AESKey), toBytes(IV), encryptedData);
            if(rv.getCode() != 0) {
                throw new RuntimeException(XStrings.getDecryptFailedMessage());
            } else {
                return rv.getData();
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Same shape as encrypt but calls CryptoUtils.encrypt; a non-zero code throws, null or empty
     * input gives an empty array.
     */
    public static byte[] decrypt(byte[] someData, String IV, String AESKey) {
        if(someData != null && someData.length != 0) {
            CryptoResult rv = CryptoUtils.encrypt((byte)3, (byte)4, toBytes(AESKey), toBytes(IV), someData);
            if(rv.getCode() != 0) {
                throw new RuntimeException(XStrings.getEncryptFailedMessage());
            } else {
                return rv.getData();
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Turns '+' into a space and %XX escapes into bytes, gathering a run of escapes so multi-byte
     * UTF-8 characters decode whole. Returns null on a bad hex pair, a '%' with fewer than two
     * characters after it, or any exception.
     */
    public static String urlDecode(String data) {
        StringBuffer bb = new StringBuffer();
        boolean success = false;
        int l = data.length();

        for(int i = 0; i < l; ++i) {
            char c = data.charAt(i);
            switch(c) {
                case '%':
                    try {
                        byte[] ex = new byte[(l - i) / 3];

                        int pos;
                        for(pos = 0; i + 2 < l && c == 37; ) {
                            String b_char = data.substring(i + 1, i + 3);
                            i += 3;
                            ex[pos++] = (byte)Integer.parseInt(b_char, 16);
                            if(i < l) {
                                c = data.charAt(i);
                            }
                        }

                        // Reached when an escape run stopped with fewer than three characters left
                        // after a '%'; example: "a%4" gives an empty ex, skips the loop and
                        // returns null here.
                        if(i < l && c == 37) {
                            return null;
                        }

                        // Example: for "a%C3%A9b" the loop reads C3 and A9 into ex, stops at 'b'
                        // with i = 7, and appends the single character é made from both bytes.
                        bb.append(new String(ex, 0, pos, XStrings.getUtf8Charset()));
                        success = true;
                        // i already points past the escapes; undo the loop increment
                        --i;
                    } catch (Exception e) {
                        return null;
                    }
                    break;
                case '+':
                    bb.append(' ');
                    success = true;
                    break;
                default:
                    bb.append(c);
                    success = true;
            }
        }

        // success stays false only when the loop never ran, that is for an empty string.
        return success?bb.toString():data;
    }

    /**
     * Hex-decodes data and key, hashes the pair with CryptoUtils.hashPair and returns hex; failure
     * throws with the key appended.
     */
    public static String computeMac(String data, String key) {

        CryptoResult cr = CryptoUtils.hashPair(CryptoUtils.hexStringToBytes(data), CryptoUtils.hexStringToBytes(key));
        if(cr.getCode() != 0) {
            throw new RuntimeException(XStrings.getDecryptStringErrorPrefix() + key);
        } else {
            return CryptoUtils.toHex(cr.getData());
        }
    }

    /**
     * Returns hex of the data CryptoUtils.resultForCode gives for the length; a non-zero code
     * throws.
     */
    public static String randomString(int realStringLength) {
        CryptoResult cr = CryptoUtils.resultForCode(realStringLength);
        if(cr.getCode() != 0) {
            throw new RuntimeException(XStrings.getGenerateIvFailedMessage());
        } else {
            return CryptoUtils.toHex(cr.getData());
        }
    }

    public static byte[] toBytes(String hex) {
        return CryptoUtils.hexStringToBytes(hex);
    }

    protected static boolean isAsciiLetter(char cx) {
        // True only for ASCII a-z (97-122) and A-Z (65-90); accented and other non-ASCII letters
        // give false.
        return cx >= 97 && cx <= 122 || cx >= 65 && cx <= 90;
    }

    public static boolean isAlpha(String someString) {
        if(isNullOrEmpty(someString)) {
            return true;
        } else {
            for(int i = 0; i < someString.length(); ++i) {
                if(!isAsciiLetter(someString.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isNumeric(String someString) {
        return CryptoUtils.isNumericString(someString);
    }

    public static boolean isNullOrEmpty(String someString) {
        return CryptoUtils.isNullOrEmpty(someString);
    }

    /**
     * Splits on valueDelimiter, then each piece on mapDelimiter, keeping pieces that give exactly
     * two parts; a repeated key keeps its last value. Example: "a=1;b=2;c" with ";" and "=" gives
     * {a=1, b=2}. A null or empty argument gives an empty map.
     */
    public static HashMap<String, String> parseMap(String someString, String valueDelimiter, String mapDelimiter) {
        HashMap<String, String> map = new HashMap<>();
        String[] parsed;
        int i;
        if(!isNullOrEmpty(someString) && !isNullOrEmpty(valueDelimiter) && !isNullOrEmpty(mapDelimiter)) {
            parsed = split(someString, valueDelimiter);

            for(i = 0; i < parsed.length; ++i) {
                String[] entries = split(parsed[i], mapDelimiter);
                if(entries.length == 2) {
                    map.put(entries[0], entries[1]);
                }
            }
        }

        return map;
    }

    /**
     * Null input gives null, and no match gives a one-element array. The search restarts one
     * character past each match; empty pieces before or between delimiters are kept, a trailing
     * empty one is dropped, so "a,,b," with "," gives [a, , b].
     */
    public static String[] split(String someString, String delimiter) {
        if(someString == null) {
            return null;
        } else {
            List res = new ArrayList();

            int idx = someString.indexOf(delimiter);
            if(idx == -1) {
                return new String[]{someString};
            } else {
                do {
                    res.add(someString.substring(0, idx));
                    String ex = someString.length() > idx + 1?someString.substring(idx + 1):"";
                    idx = ex.indexOf(delimiter);
                    someString = ex;
                } while(idx != -1);

                if(!CryptoUtils.isNullOrEmpty(someString)) {
                    res.add(someString);
                }

                String[] end = new String[res.size()];
                res.toArray(end);
                return end;
            }
        }
    }

    public static String toBase64(String baseString) {
        return CryptoUtils.decryptString(baseString);
    }
}
