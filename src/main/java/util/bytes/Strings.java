/*
 * String helpers over byte and char arrays: ASCII-only lowercasing, widening each byte to one
 * char, and a UTF-8 decoder. The decoder counts output chars in a first pass, then decodes into an
 * array of exactly that size.
 */
package util.bytes;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Strings {
    static {
        String lineSeparator;
        try {
            lineSeparator = (String) AccessController.doPrivileged(new PrivilegedAction<String>() {
                @Override
                public String run() {
                    return System.getProperty("line.separator");
                }
            });
        } catch (Exception e) {
            try {
                String.format("%n", new Object[0]);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Only A–Z change (97 is 'a'); all other characters, including non-ASCII letters, stay as they
     * are. If nothing changed, the same String instance is returned.
     */
    public static String toLowerCase(String str) {
        char[] chars = str.toCharArray();
        boolean changed = false;
        for (int i = 0; i != chars.length; i++) {
            char c = chars[i];
            if ('A' <= c && 'Z' >= c) {
                chars[i] = (char) ((c - 'A') + 97);
                changed = true;
            }
        }
        return changed ? new String(chars) : str;
    }

    public static char[] toCharArray(byte[] bytes) {
        int length = bytes.length;
        char[] chars = new char[length];
        for (int i = 0; i != length; i++) {
            // The mask keeps each byte in 0–255, so byte 0xE9 becomes U+00E9 rather than a
            // negative value.
            chars[i] = (char) (bytes[i] & 255);
        }
        return chars;
    }

    public static String fromByteArray(byte[] bytes) {
        return new String(toCharArray(bytes));
    }

    /**
     * The first pass reads each lead byte's high bits. 11110xxx starts a 4-byte sequence and
     * counts as two chars (a surrogate pair); 1110xxxx starts 3 bytes; 110xxxxx starts 2; anything
     * else is 1 byte. Input must be well formed: a truncated sequence indexes past the end and
     * throws.
     */
    public static String fromUTF8ByteArray(byte[] bytes) {
        int i = 0;
        int length = 0;
        while (true) {
            if (i < bytes.length) {
                length++;
                if ((bytes[i] & 240) == 240) {
                    length++;
                    i += 4;
                } else if ((bytes[i] & 224) == 224) {
                    i += 3;
                } else if ((bytes[i] & 192) == 192) {
                    i += 2;
                } else {
                    i++;
                }
            } else {
                char[] chars = new char[length];
                int pos = 0;
                int out = 0;
                while (pos < bytes.length) {
                    if ((bytes[pos] & 240) == 240) {
                        // four-byte sequences become a surrogate pair
                        int codePoint = (((bytes[pos + 1] & 63) << 12) | ((bytes[pos] & 3) << 18) | ((bytes[pos + 2] & 63) << 6) | (bytes[pos + 3] & 63)) - 65536;
                        chars[out] = (char) ((codePoint >> 10) | 55296);
                        chars[out + 1] = (char) ((codePoint & 1023) | 56320);
                        pos += 4;
                        // Together with the increment at the end of the loop, this advances two
                        // chars for the pair.
                        out++;
                    } else if ((bytes[pos] & 224) == 224) {
                        chars[out] = (char) (((bytes[pos] & 15) << 12) | ((bytes[pos + 1] & 63) << 6) | (bytes[pos + 2] & 63));
                        pos += 3;
                    } else if ((bytes[pos] & 208) == 208) {
                        chars[out] = (char) (((bytes[pos] & 31) << 6) | (bytes[pos + 1] & 63));
                        pos += 2;
                    } else if ((bytes[pos] & 192) == 192) {
                        chars[out] = (char) (((bytes[pos] & 31) << 6) | (bytes[pos + 1] & 63));
                        pos += 2;
                    } else {
                        // A single byte becomes one char with a value from 0 to 255.
                        chars[out] = (char) (bytes[pos] & 255);
                        pos++;
                    }
                    out++;
                }
                return new String(chars);
            }
        }
    }
}
