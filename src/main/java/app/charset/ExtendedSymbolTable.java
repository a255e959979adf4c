/*
 * Supplies a CodecTable subclass whose createMap pairs byte codes, mostly from 0x80 up, with
 * strings built through CharsetUtil from three-byte sequences, four runs of them generated by
 * loops. createReservedBytes lists the codes kept out of that map. The class does not override
 * createSecondaryMap. Both hooks build a new collection on each call.
 */
package app.charset;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Character table with Japanese punctuation and katakana.
 */
public final class ExtendedSymbolTable extends CodecTable {

    @Override
    protected final Map<Byte, String> createMap() {
        // Assigned inside the try, but the HashMap is created before any call that can throw, so a
        // failure still returns a non-null map holding the earlier entries.
        Map<Byte, String> symbolMap = null;
        try {
            symbolMap = new HashMap<Byte, String>();

            // 0x3B is the only code given a literal string instead of a CharsetUtil conversion.
            symbolMap.put((byte) 0x3B, ";");
            symbolMap.put((byte) 0x80, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB6)); // U+25B6
            symbolMap.put((byte) 0x81, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB2)); //  U+25B2
            symbolMap.put((byte) 0x82, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x97, (byte) 0x80)); //  U+25C0
            symbolMap.put((byte) 0x83, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xBC)); //  U+25BC
            symbolMap.put((byte) 0x8A, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x80, (byte) 0x82)); //  U+3002
            symbolMap.put((byte) 0x8B, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x80, (byte) 0x81)); //  U+3001
            symbolMap.put((byte) 0x8C, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x80, (byte) 0x8C)); //  U+300C
            symbolMap.put((byte) 0x8D, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x80, (byte) 0x8D)); //  U+300D
            symbolMap.put((byte) 0x8E, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x82, (byte) 0x9B)); //  U+309B
            symbolMap.put((byte) 0x8F, CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x82, (byte) 0x9C)); //  U+309C

            // The byte counter never nears 127, so it cannot wrap. For n from 1 to 15 the key is
            // 0x90 + n and the last byte is 0xA0 + n; for example, n = 5 gives key 0x95 and bytes
            // 0xE3 0x82 0xA5. Key 0x90 is reserved instead.
            for(byte anIRed = 1; anIRed <= 15; anIRed++) {
                symbolMap.put((byte) (0x90 + anIRed), CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x82, (byte) (0xA0 + anIRed))); // U+30A1 until 30AF
            }

            symbolMap.put((byte) 0xA4, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x82, (byte) 0xAC)); // €

            // Key and last byte are equal here: n = 0 to 15 gives keys 0xB0 to 0xBF with last
            // bytes 0xB0 to 0xBF.
            for(byte anIRed = 0; anIRed <= 15; anIRed++) {
                symbolMap.put((byte) (0xB0 + anIRed), CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x82, (byte) (0xB0 + anIRed))); // U+30B0 until 30BF
            }

            // 55 keys, 0xC0 to 0xF6, with middle byte 0x83 and last byte 0x80 + n; for example, n
            // = 54 gives key 0xF6 and last byte 0xB6. The run stops just before the reserved 0xF7
            // to 0xFA.
            for(byte anIRed = 0; anIRed <= 54; anIRed++) {
                symbolMap.put((byte) (0xC0 + anIRed), CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x83, (byte) (0x80 + anIRed))); // U+30C0 until 30F6
            }

            // n = 11 to 14 gives keys 0xFB to 0xFE and last bytes 0xBB to 0xBE.
            for(byte anIRed = 11; anIRed <= 14; anIRed++) {
                symbolMap.put((byte) (0xF0 + anIRed), CharsetUtil.toUtf8String((byte) 0xE3, (byte) 0x83, (byte) (0xB0 + anIRed))); // U+30FB until 30FE
            }

        } catch (UnsupportedEncodingException e) {
            // Only printed, so every put after the failing one is skipped.
            e.printStackTrace();
        }

        return symbolMap;
    }

    /**
     * Lists 55 codes, none of which is a key in createMap. Arrays.asList gives a fixed-size list
     * of boxed Bytes.
     */
    @Override
    protected final List<Byte> createReservedBytes() {
        List<Byte> symbolList = Arrays.asList(
                (byte) 0x00,
                (byte) 0x01,
                (byte) 0x02,
                (byte) 0x03,
                (byte) 0x04,
                (byte) 0x05,
                (byte) 0x06,
                (byte) 0x07,
                (byte) 0x08,

                (byte) 0x0B,
                (byte) 0x0C,
                (byte) 0x0E,
                (byte) 0x0F,

                (byte) 0x10,

                (byte) 0x11,
                (byte) 0x12,
                (byte) 0x13,
                (byte) 0x14,
                (byte) 0x15,
                (byte) 0x16,
                (byte) 0x17,

                (byte) 0x18,
                (byte) 0x19,
                (byte) 0x1A,
                (byte) 0x1B,
                (byte) 0x1C,
                (byte) 0x1D,
                (byte) 0x1E,
                (byte) 0x1F,

                (byte) 0x7F,

                (byte) 0x84,
                (byte) 0x85,
                (byte) 0x86,
                (byte) 0x87,
                (byte) 0x88,
                (byte) 0x89,

                (byte) 0x90,
                (byte) 0xA0,
                (byte) 0xA1,
                (byte) 0xA2,

                (byte) 0xA6,
                (byte) 0xA7,
                (byte) 0xA8,
                (byte) 0xA9,
                (byte) 0xAA,
                (byte) 0xAB,
                (byte) 0xAC,
                (byte) 0xAD,
                (byte) 0xAE,
                (byte) 0xAF,


                (byte) 0xF7,
                (byte) 0xF8,
                (byte) 0xF9,
                (byte) 0xFA,

                (byte) 0xFF
        );
        return symbolList;
    }

}
