/*
 * Builds the three lookup tables that a Codec reads through CodecTable's getters: a primary map
 * from byte position to a string decoded from UTF-8 bytes, a secondary map from byte position to a
 * string given by Unicode escapes, and a list of reserved positions. The CodecTable constructor
 * calls the create methods once each, primary map first, then secondary map, then reserved list.
 * Codec.encode tries the primary map, then the secondary map, and writes % with the key in two hex
 * digits. Codec.decode rejects reserved bytes and reads only the primary map before falling back
 * to the charset. DefaultCodec pairs this table with ISO-8859-15.
 */
package app.charset;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Final, and its create methods are final, so the tables cannot be overridden; each instance
 * builds its own maps because the base constructor calls the create methods.
 */
public final class Latin9Table extends CodecTable {

    /**
     * Runs inside the CodecTable constructor, before any subclass field would be initialised, so
     * it reads no instance state and uses only static helpers.
     */
    @Override
    protected final Map<Byte, String> createMap() {

        // Keys are signed bytes, so positions from 0x80 up are stored as negatives after the cast,
        // e.g. (byte) 0x80 is -128. Codec.decode casts the parsed escape the same way, so %80
        // finds this key, and Codec.encode prints a key with %02X, which gives 80 again.
        Map<Byte, String> res = new HashMap<Byte, String>();

        // Each value is a short UTF-8 byte run turned into a String by CharsetUtil.toUtf8String;
        // an UnsupportedEncodingException from any one call ends the whole block.
        try {

            //FIRST positions
            res.put((byte) 1, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x80));

            res.put((byte) 2, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x81));

            res.put((byte) 3, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x84));

            res.put((byte) 4, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x85));

            res.put((byte) 5, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x86));

            res.put((byte) 6, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x87));

            res.put((byte) 7, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x8C));

            res.put((byte) 8, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x8D));

            res.put((byte) 9, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x8E));

            // Positions 0, 10 and 13 are skipped. All three are reserved, and Codec.decode rejects
            // reserved bytes before it looks in this map, so a key there could never be decoded.
            res.put((byte) 11, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x8F));

            res.put((byte) 12, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x92));

            res.put((byte) 14, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x93));

            res.put((byte) 15, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x96));

            res.put((byte) 16, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x97));

            res.put((byte) 17, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x98));

            res.put((byte) 18, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x99));

            res.put((byte) 19, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x9A));

            res.put((byte) 20, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0x9B));

            res.put((byte) 21, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xA2));

            res.put((byte) 22, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xA3));

            res.put((byte) 23, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xAA));

            res.put((byte) 24, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xAB));

            res.put((byte) 25, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xAE));

            res.put((byte) 26, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xAF));

            res.put((byte) 27, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xB6));

            res.put((byte) 28, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xB7));

            res.put((byte) 29, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xB9));

            res.put((byte) 30, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xBA));

            res.put((byte) 31, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xBB));


            // Positions 32 to 126 are mostly left out, so most of that range falls through to the
            // charset byte in Codec.decode; only 34, 91 to 94 and 124 are remapped.
            res.put((byte) 34, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xA7));

            res.put((byte) 91, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x90));

            res.put((byte) 92, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x91));

            res.put((byte) 93, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB0));

            res.put((byte) 94, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB1));

            res.put((byte) 124, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xAE));


            //SECOND positions
            res.put((byte) 0x80, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB6));

            res.put((byte) 0x81, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB2));

            res.put((byte) 0x82, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x97, (byte) 0x80));

            res.put((byte) 0x83, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xBC));

            res.put((byte) 0x84, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xBC));

            res.put((byte) 0x85, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xBD));

            res.put((byte) 0x86, CharsetUtil.toUtf8String((byte) 0xC4, (byte) 0xBE));

            // Fills keys 0x87 to 0x8E in one pass. i runs 0x07..0x0E and j runs 0x01..0x08, and
            // toSecondPosition lifts both, so i = 0x07 gives key 0x87 with bytes 0xC5, 0x81, and i
            // = 0x0E gives key 0x8E with bytes 0xC5, 0x88. The byte counters stop at 0x0F, far
            // below overflow.
            for(byte i = 0x07, j = 0x01; i <= 0x0E;i++, j++) {
                res.put(toSecondPosition(i), CharsetUtil.toUtf8String((byte) 0xC5, toSecondPosition(j)));
            }

            // Resumes at 0x8F after the loop. The explicit keys from here ascend but leave gaps,
            // e.g. 0xA3 and 0xA5 are absent and decode through the charset instead.
            res.put((byte) 0x8F, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x94));

            res.put((byte) 0x90, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x95));

            res.put((byte) 0x91, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x98));

            res.put((byte) 0x92, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x99));

            res.put((byte) 0x93, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x9A));

            res.put((byte) 0x94, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0x9B));

            res.put((byte) 0x95, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xA4));

            res.put((byte) 0x96, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xA5));

            res.put((byte) 0x97, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xAA));

            res.put((byte) 0x98, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xAB));

            res.put((byte) 0x99, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xAE));

            res.put((byte) 0x9A, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xAF));

            res.put((byte) 0x9B, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB2));

            res.put((byte) 0x9C, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB3));

            res.put((byte) 0x9D, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB8));

            res.put((byte) 0x9E, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xB9));

            res.put((byte) 0x9F, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xBA));

            res.put((byte) 0xA0, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xBB));

            res.put((byte) 0xA1, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xBC));

            res.put((byte) 0xA2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x91));

            res.put((byte) 0xA4, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x82, (byte) 0xAC));

            res.put((byte) 0xA6, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xA0));

            res.put((byte) 0xA7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x93));

            res.put((byte) 0xA8, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xA1));

            res.put((byte) 0xA9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x94));

            res.put((byte) 0xAA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x96));

            res.put((byte) 0xAB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x97));

            res.put((byte) 0xAC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x98));

            res.put((byte) 0xAD, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x99));

            res.put((byte) 0xAE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9B));

            res.put((byte) 0xAF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9F));

            res.put((byte) 0xB0, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA3));

            res.put((byte) 0xB1, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA4));

            res.put((byte) 0xB2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA6));

            res.put((byte) 0xB3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA7));

            res.put((byte) 0xB4, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xBD));

            res.put((byte) 0xB5, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA8));

            res.put((byte) 0xB6, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA9));

            res.put((byte) 0xB7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAD));

            res.put((byte) 0xB8, CharsetUtil.toUtf8String((byte) 0xC5, (byte) 0xBE));

            res.put((byte) 0xB9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAE));

            res.put((byte) 0xBA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAF));

            res.put((byte) 0xBB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB1));

            res.put((byte) 0xBC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB2));

            res.put((byte) 0xBD, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB3));

            res.put((byte) 0xBE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB4));

            res.put((byte) 0xBF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB6));

            res.put((byte) 0xC0, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB7));

            res.put((byte) 0xC2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB8));

            res.put((byte) 0xC3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB9));

            res.put((byte) 0xC5, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0x85));

            // 0xC6, like 0xE6 below, is also a secondary key. Codec.encode searches this map first
            // and Codec.decode reads only this map, so %C6 always decodes to this entry's value.
            res.put((byte) 0xC6, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0x86));

            res.put((byte) 0xC7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBA));

            res.put((byte) 0xC8, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBB));

            res.put((byte) 0xCA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBC));

            res.put((byte) 0xCC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBD));

            res.put((byte) 0xCF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBF));

            res.put((byte) 0xD0, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x82));

            res.put((byte) 0xD1, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x84));

            res.put((byte) 0xD2, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x86));

            res.put((byte) 0xD7, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x87));

            res.put((byte) 0xD8, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0x98));

            res.put((byte) 0xD9, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x88));

            res.put((byte) 0xDE, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x89));

            res.put((byte) 0xE1, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xA1));

            res.put((byte) 0xE5, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xA5));

            res.put((byte) 0xE6, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xA6));

            res.put((byte) 0xE7, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8A));

            res.put((byte) 0xEE, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8B));

            res.put((byte) 0xF0, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8C));

            res.put((byte) 0xF1, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8D));

            res.put((byte) 0xF7, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8E));

            res.put((byte) 0xF8, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xB8));

            res.put((byte) 0xFA, CharsetUtil.toUtf8String((byte) 0xC3, (byte) 0xBA));

            res.put((byte) 0xFE, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8F));

        } catch (UnsupportedEncodingException ex) {

            // On failure the stack trace is printed and the method still returns, so the map holds
            // only the entries added before the exception.
            ex.printStackTrace();
        }

        return res;
    }

    @Override
    protected final List<Byte> createReservedBytes() {

        // Arrays.asList gives a fixed-size list. Codec checks membership with contains on a boxed
        // byte, so encode throws for a fallback char whose byte value is listed, and decode throws
        // for %00, %0A, %0D, %3B, %60, %7E and %7F.
        List<Byte> res = Arrays.asList(
                (byte) 0,  // \0
                (byte) 10, // \n
                (byte) 13, // \r
                (byte) 59, // ;
                (byte) 96, // `
                (byte) 126,// ~
                (byte) 127
        );

        return res;
    }

    @Override
    protected final Map<Byte, String> createSecondaryMap() {

        // Only Codec.encode consults this map, after the primary map misses: a char equal to a
        // value here is written as % plus its key, e.g. the value under 0x41 becomes %41.
        // Codec.decode never reads this map, so %41 comes back through the charset byte for 0x41.
        Map<Byte, String> res = new HashMap<Byte, String>();

        res.put((byte) 0x41, "\u0410");

        res.put((byte) 0x42, "\u0412");

        res.put((byte) 0x43, "\u0421");

        res.put((byte) 0x45, "\u0415");

        res.put((byte) 0x48, "\u041D");

        res.put((byte) 0x4B, "\u041A");

        res.put((byte) 0x4D, "\u041C");

        res.put((byte) 0x4F, "\u041E");

        res.put((byte) 0x50, "\u0420");

        res.put((byte) 0x53, "\u0405");

        res.put((byte) 0x54, "\u0422");

        res.put((byte) 0x58, "\u0425");

        res.put((byte) 0x61, "\u0430");

        res.put((byte) 0x63, "\u0441");

        res.put((byte) 0x65, "\u0435");

        res.put((byte) 0x69, "\u0456");

        res.put((byte) 0x6F, "\u043E");

        res.put((byte) 0x70, "\u0440");

        res.put((byte) 0x73, "\u0455");

        res.put((byte) 0x78, "\u0445");

        res.put((byte) 0x79, "\u0443");

        // The last five keys sit above 0x7F. Two of them, 0xC6 and 0xE6, are also primary keys,
        // and because Codec.encode checks the primary map first, these entries are reached only
        // for chars the primary map does not contain.
        res.put((byte) 0xC6, "\u04D4");

        res.put((byte) 0xCB, "\u0401");

        res.put((byte) 0xE6, "\u04D5");

        res.put((byte) 0xE8, "\u0450");

        res.put((byte) 0xEB, "\u0451");

        return res;
    }

    /**
     * Lifts a low offset into the upper half of the byte range: pos 0x07 gives (byte) 0x87, which
     * is -121 as a signed byte. The int sum is cast back, so pos 0x00..0x7F maps to 0x80..0xFF.
     */
    private static byte toSecondPosition(byte pos) {

        byte res = (byte) (0x80 + pos);

        return res;
    }
}
