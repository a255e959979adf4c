/*
 * Supplies a CodecTable subclass with three lookups keyed by single byte values. createMap pairs
 * byte codes with strings built from byte sequences through CharsetUtil. createReservedBytes lists
 * codes that get no entry in that map, and createSecondaryMap pairs a further small set of codes
 * with strings written as Java Unicode escapes. The createMap table covers the labelled Greek
 * letters in the low control range, a subset of ASCII punctuation and lowercase letters built from
 * their own byte, four shapes at 0x80, and Cyrillic letters in the upper half. All three hooks
 * build a new collection on each call and keep no state in the class.
 */
package app.charset;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Character table with Greek and Cyrillic letters.
 */
public final class CryptoConfig extends CodecTable {

    /**
     * Builds the byte-to-string table one put at a time. Keys are boxed Byte values, so codes from
     * 0x80 up are stored as negative numbers; for example, (byte) 0xA0 is -96. A lookup must pass
     * a byte cast the same way, because get(0xA0) would box to an Integer and find nothing.
     */
    @Override
    protected final Map<Byte, String> createMap() {
        // Created before the try block, so even if a conversion throws, the method returns a
        // non-null map holding the entries added up to that point.
        Map<Byte, String> symbolMap = new HashMap<Byte, String>();

        try {
            // Codes 0x01 to 0x09 take lead byte 0xCE and a second byte of code plus 0xB0; for
            // example, 0x03 gives 0xCE 0xB3.
            symbolMap.put((byte) 0x01, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB1)); // α
            symbolMap.put((byte) 0x02, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB2)); // β
            symbolMap.put((byte) 0x03, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB3)); // γ
            symbolMap.put((byte) 0x04, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB4)); // δ
            symbolMap.put((byte) 0x05, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB5)); // ε
            symbolMap.put((byte) 0x06, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB6)); // ζ
            symbolMap.put((byte) 0x07, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB7)); // η
            symbolMap.put((byte) 0x08, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB8)); // θ
            symbolMap.put((byte) 0x09, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB9)); // ι
            // 0x0A has no entry here and is listed in createReservedBytes, so the run jumps from
            // 0x09 to 0x0B.
            symbolMap.put((byte) 0x0B, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xBA)); // κ
            symbolMap.put((byte) 0x0C, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xBB)); // λ
            // 0x0D is likewise reserved and left out, so 0x0C is followed directly by 0x0E.
            symbolMap.put((byte) 0x0E, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xBC)); // μ
            symbolMap.put((byte) 0x0F, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xBE)); // ξ
            // From 0x10 to 0x1E the lead byte switches to 0xCF and the second byte is code plus
            // 0x70; for example, 0x14 gives 0xCF 0x84 and 0x1E gives 0xCF 0x8E.
            symbolMap.put((byte) 0x10, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x80)); // π
            symbolMap.put((byte) 0x11, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x81)); // ρ
            symbolMap.put((byte) 0x12, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x82)); // ς
            symbolMap.put((byte) 0x13, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x83)); // σ
            symbolMap.put((byte) 0x14, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x84)); // τ
            symbolMap.put((byte) 0x15, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x85)); // υ
            symbolMap.put((byte) 0x16, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x86)); // φ
            symbolMap.put((byte) 0x17, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x87)); // χ
            symbolMap.put((byte) 0x18, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x88)); // ψ
            symbolMap.put((byte) 0x19, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x89)); // ω
            symbolMap.put((byte) 0x1A, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x8A)); // ϊ
            symbolMap.put((byte) 0x1B, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x8B)); // ϋ
            symbolMap.put((byte) 0x1C, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x8C)); // ό
            symbolMap.put((byte) 0x1D, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x8D)); // ύ
            symbolMap.put((byte) 0x1E, CharsetUtil.toUtf8String((byte) 0xCF, (byte) 0x8E)); // ώ
            // 0x1F goes back to lead byte 0xCE rather than continuing the 0xCF run above.
            symbolMap.put((byte) 0x1F, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xB0)); // ΰ

            // From here to 0x7D, each entry is built from the single byte equal to its own key;
            // 0x20 carries no label but follows the same rule.
            symbolMap.put((byte) 0x20, CharsetUtil.toUtf8String((byte) 0x20));
            symbolMap.put((byte) 0x21, CharsetUtil.toUtf8String((byte) 0x21)); // !
            // 0x22 is skipped here and appears in createReservedBytes instead.
            symbolMap.put((byte) 0x23, CharsetUtil.toUtf8String((byte) 0x23));  // #
            symbolMap.put((byte) 0x24, CharsetUtil.toUtf8String((byte) 0x24)); // $
            symbolMap.put((byte) 0x25, CharsetUtil.toUtf8String((byte) 0x25)); // %
            symbolMap.put((byte) 0x26, CharsetUtil.toUtf8String((byte) 0x26)); // &
            symbolMap.put((byte) 0x27, CharsetUtil.toUtf8String((byte) 0x27)); // '
            symbolMap.put((byte) 0x28, CharsetUtil.toUtf8String((byte) 0x28)); // (
            symbolMap.put((byte) 0x29, CharsetUtil.toUtf8String((byte) 0x29)); // )
            symbolMap.put((byte) 0x2A, CharsetUtil.toUtf8String((byte) 0x2A)); // *
            symbolMap.put((byte) 0x2B, CharsetUtil.toUtf8String((byte) 0x2B)); // +
            symbolMap.put((byte) 0x2C, CharsetUtil.toUtf8String((byte) 0x2C)); // ,
            symbolMap.put((byte) 0x2D, CharsetUtil.toUtf8String((byte) 0x2D)); // -
            symbolMap.put((byte) 0x2E, CharsetUtil.toUtf8String((byte) 0x2E)); // .
            symbolMap.put((byte) 0x2F, CharsetUtil.toUtf8String((byte) 0x2F)); // /

            // Codes 0x30 to 0x39 are in neither this map nor the reserved list. 0x3B is reserved,
            // so the run resumes at 0x3A and then 0x3C.
            symbolMap.put((byte) 0x3A, CharsetUtil.toUtf8String((byte) 0x3A));  // :
            symbolMap.put((byte) 0x3C, CharsetUtil.toUtf8String((byte) 0x3C)); // <
            symbolMap.put((byte) 0x3D, CharsetUtil.toUtf8String((byte) 0x3D)); // =
            symbolMap.put((byte) 0x3E, CharsetUtil.toUtf8String((byte) 0x3E));  // >
            symbolMap.put((byte) 0x3F, CharsetUtil.toUtf8String((byte) 0x3F)); // ?
            symbolMap.put((byte) 0x40, CharsetUtil.toUtf8String((byte) 0x40)); // @

            // 0x41 to 0x5A get no entry here; fourteen of them are keys in createSecondaryMap.
            // 0x5B to 0x5E and 0x60 are reserved, leaving 0x5F as the only entry from 0x41 to
            // 0x60.
            symbolMap.put((byte) 0x5F, CharsetUtil.toUtf8String((byte) 0x5F)); // _


            // 0x61 to 0x7B are built from their own byte. Two of them, 0x6F and 0x76, also have
            // entries in createSecondaryMap, so those codes appear in both maps.
            symbolMap.put((byte) 0x61, CharsetUtil.toUtf8String((byte) 0x61)); // a
            symbolMap.put((byte) 0x62, CharsetUtil.toUtf8String((byte) 0x62)); // b
            symbolMap.put((byte) 0x63, CharsetUtil.toUtf8String((byte) 0x63)); // c
            symbolMap.put((byte) 0x64, CharsetUtil.toUtf8String((byte) 0x64)); // d
            symbolMap.put((byte) 0x65, CharsetUtil.toUtf8String((byte) 0x65)); // e
            symbolMap.put((byte) 0x66, CharsetUtil.toUtf8String((byte) 0x66)); // f
            symbolMap.put((byte) 0x67, CharsetUtil.toUtf8String((byte) 0x67)); // g
            symbolMap.put((byte) 0x68, CharsetUtil.toUtf8String((byte) 0x68)); // h
            symbolMap.put((byte) 0x69, CharsetUtil.toUtf8String((byte) 0x69)); // i
            symbolMap.put((byte) 0x6A, CharsetUtil.toUtf8String((byte) 0x6A)); // j
            symbolMap.put((byte) 0x6B, CharsetUtil.toUtf8String((byte) 0x6B)); // k
            symbolMap.put((byte) 0x6C, CharsetUtil.toUtf8String((byte) 0x6C)); // l
            symbolMap.put((byte) 0x6D, CharsetUtil.toUtf8String((byte) 0x6D)); // m

            symbolMap.put((byte) 0x6E, CharsetUtil.toUtf8String((byte) 0x6E)); // n
            symbolMap.put((byte) 0x6F, CharsetUtil.toUtf8String((byte) 0x6F)); // o
            symbolMap.put((byte) 0x70, CharsetUtil.toUtf8String((byte) 0x70)); // p
            symbolMap.put((byte) 0x71, CharsetUtil.toUtf8String((byte) 0x71)); // q
            symbolMap.put((byte) 0x72, CharsetUtil.toUtf8String((byte) 0x72)); // r
            symbolMap.put((byte) 0x73, CharsetUtil.toUtf8String((byte) 0x73)); // s
            symbolMap.put((byte) 0x74, CharsetUtil.toUtf8String((byte) 0x74)); // t
            symbolMap.put((byte) 0x75, CharsetUtil.toUtf8String((byte) 0x75)); // u
            symbolMap.put((byte) 0x76, CharsetUtil.toUtf8String((byte) 0x76)); // v
            symbolMap.put((byte) 0x77, CharsetUtil.toUtf8String((byte) 0x77)); // w
            symbolMap.put((byte) 0x78, CharsetUtil.toUtf8String((byte) 0x78)); // x
            symbolMap.put((byte) 0x79, CharsetUtil.toUtf8String((byte) 0x79)); // y
            symbolMap.put((byte) 0x7A, CharsetUtil.toUtf8String((byte) 0x7A)); // z
            symbolMap.put((byte) 0x7B, CharsetUtil.toUtf8String((byte) 0x7B)); // {

            // 0x7C is reserved, hence the gap between 0x7B and 0x7D. 0x7E and 0x7F are reserved as
            // well.
            symbolMap.put((byte) 0x7D, CharsetUtil.toUtf8String((byte) 0x7D)); // }

            // 0x80 to 0x83 take three-byte sequences that begin with 0xE2, where the letters
            // around them use two bytes.
            symbolMap.put((byte) 0x80, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB6)); // ▶
            symbolMap.put((byte) 0x81, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xB2)); // ▲
            symbolMap.put((byte) 0x82, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x97, (byte) 0x80)); // ◀
            symbolMap.put((byte) 0x83, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x96, (byte) 0xBC)); // ▼


            // 0x84 to 0x8D all use lead byte 0xCE. 0x8E and 0x8F are reserved, so the next block
            // starts at 0x90.
            symbolMap.put((byte) 0x84, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x93));  // Γ
            symbolMap.put((byte) 0x85, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x94));  // Δ
            symbolMap.put((byte) 0x86, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x98));  // Θ
            symbolMap.put((byte) 0x87, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x9B));  // Λ
            symbolMap.put((byte) 0x88, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x9E));  // Ξ
            symbolMap.put((byte) 0x89, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xA0));  // Π
            symbolMap.put((byte) 0x8A, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xA3));  // Σ
            symbolMap.put((byte) 0x8B, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xA6));  // Φ
            symbolMap.put((byte) 0x8C, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xA8));  // Ψ
            symbolMap.put((byte) 0x8D, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xA9));  // Ω

            symbolMap.put((byte) 0x90, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x86));  // Ά
            symbolMap.put((byte) 0x91, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x88));  // Έ
            symbolMap.put((byte) 0x92, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x89));  // Ή
            symbolMap.put((byte) 0x93, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x8A));  // Ί
            symbolMap.put((byte) 0x94, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x8C));  // Ό
            symbolMap.put((byte) 0x95, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x8E));  // Ύ
            symbolMap.put((byte) 0x96, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x8F));  // Ώ
            symbolMap.put((byte) 0x97, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0x90));  // ΐ
            symbolMap.put((byte) 0x98, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAA));  // Ϊ
            symbolMap.put((byte) 0x99, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAB));  // Ϋ
            // For 0x9A to 0x9D the second byte is code plus 0x12; for example, 0x9B gives 0xCE
            // 0xAD.
            symbolMap.put((byte) 0x9A, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAC));  // ά
            symbolMap.put((byte) 0x9B, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAD));  // έ
            symbolMap.put((byte) 0x9C, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAE));  // ή
            symbolMap.put((byte) 0x9D, CharsetUtil.toUtf8String((byte) 0xCE, (byte) 0xAF));  // ί

            // 0x9E and 0x9F are reserved, so the upper block starts at 0xA0. From 0xA1 to 0xDF,
            // apart from 0xAD, each entry uses lead byte 0xD0 and a second byte of code minus
            // 0x20; for example, 0xB5 gives 0xD0 0x95 and 0xD3 gives 0xD0 0xB3.
            symbolMap.put((byte) 0xA0, CharsetUtil.toUtf8String((byte) 0xC2, (byte) 0xA3)); // £
            symbolMap.put((byte) 0xA1, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x81));  // Ё
            symbolMap.put((byte) 0xA2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x82));  // Ђ
            symbolMap.put((byte) 0xA3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x83));  // Ѓ
            symbolMap.put((byte) 0xA4, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x84));  // Є
            symbolMap.put((byte) 0xA5, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x85));  // Ѕ
            symbolMap.put((byte) 0xA6, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x86));  // І
            symbolMap.put((byte) 0xA7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x87));  // Ї
            symbolMap.put((byte) 0xA8, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x88));  // Ј
            symbolMap.put((byte) 0xA9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x89));  // Љ
            symbolMap.put((byte) 0xAA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x8A));  // Њ
            symbolMap.put((byte) 0xAB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x8B));  // Ћ
            symbolMap.put((byte) 0xAC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x8C));  // Ќ
            // 0xAD takes a three-byte sequence instead of following the code-minus-0x20 rule, so
            // no entry in this map uses 0xD0 0x8D.
            symbolMap.put((byte) 0xAD, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x82, (byte) 0xAC));  // €
            symbolMap.put((byte) 0xAE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x8E));  // Ў
            symbolMap.put((byte) 0xAF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x8F));  // Џ

            symbolMap.put((byte) 0xB0, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x90));  // А
            symbolMap.put((byte) 0xB1, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x91));  // Б
            symbolMap.put((byte) 0xB2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x92));  // В
            symbolMap.put((byte) 0xB3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x93));  // Г
            symbolMap.put((byte) 0xB4, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x94));  // Д
            symbolMap.put((byte) 0xB5, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x95));  // Е
            symbolMap.put((byte) 0xB6, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x96));  // Ж
            symbolMap.put((byte) 0xB7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x97));  // З
            symbolMap.put((byte) 0xB8, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x98));    // И
            symbolMap.put((byte) 0xB9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x99));    // Й
            symbolMap.put((byte) 0xBA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9A));    // К
            symbolMap.put((byte) 0xBB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9B));    // Л
            symbolMap.put((byte) 0xBC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9C));    // М
            symbolMap.put((byte) 0xBD, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9D));    // Н
            symbolMap.put((byte) 0xBE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9E));    // О
            symbolMap.put((byte) 0xBF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0x9F));  // П

            symbolMap.put((byte) 0xC0, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA0));  // Р
            symbolMap.put((byte) 0xC1, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA1));  // С
            symbolMap.put((byte) 0xC2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA2));  // Т
            symbolMap.put((byte) 0xC3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA3));  // У
            symbolMap.put((byte) 0xC4, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA4));  // Ф
            symbolMap.put((byte) 0xC5, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA5));  // Х
            symbolMap.put((byte) 0xC6, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA6));  // Ц
            symbolMap.put((byte) 0xC7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA7));  // Ч
            symbolMap.put((byte) 0xC8, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA8));  // Ш
            symbolMap.put((byte) 0xC9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xA9));  // Щ
            symbolMap.put((byte) 0xCA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAA));  // Ъ
            symbolMap.put((byte) 0xCB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAB));  // Ы
            symbolMap.put((byte) 0xCC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAC));  // Ь
            symbolMap.put((byte) 0xCD, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAD));  // Э
            symbolMap.put((byte) 0xCE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAE));  // Ю
            symbolMap.put((byte) 0xCF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xAF));  // Я

            symbolMap.put((byte) 0xD0, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB0));  // а
            symbolMap.put((byte) 0xD1, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB1));  // б
            symbolMap.put((byte) 0xD2, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB2));  // в
            symbolMap.put((byte) 0xD3, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB3));  // г
            symbolMap.put((byte) 0xD4, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB4));  // д
            symbolMap.put((byte) 0xD5, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB5));  // е
            symbolMap.put((byte) 0xD6, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB6));  // ж
            symbolMap.put((byte) 0xD7, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB7));  // з

            symbolMap.put((byte) 0xD8, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB8));  // и
            symbolMap.put((byte) 0xD9, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xB9));  // й
            symbolMap.put((byte) 0xDA, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBA));  // к
            symbolMap.put((byte) 0xDB, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBB));  // л
            symbolMap.put((byte) 0xDC, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBC));  // м
            symbolMap.put((byte) 0xDD, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBD));  // н
            symbolMap.put((byte) 0xDE, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBE));  // о
            symbolMap.put((byte) 0xDF, CharsetUtil.toUtf8String((byte) 0xD0, (byte) 0xBF));  // п

            // From 0xE0 to 0xFF, except 0xF0 and 0xFD, the lead byte becomes 0xD1 and the second
            // byte is code minus 0x60; for example, 0xE4 gives 0xD1 0x84 and 0xF5 gives 0xD1 0x95.
            symbolMap.put((byte) 0xE0, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x80));  // р
            symbolMap.put((byte) 0xE1, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x81));  // с
            symbolMap.put((byte) 0xE2, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x82));  // т
            symbolMap.put((byte) 0xE3, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x83));  // у
            symbolMap.put((byte) 0xE4, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x84));  // ф
            symbolMap.put((byte) 0xE5, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x85));  // х
            symbolMap.put((byte) 0xE6, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x86));  // ц
            symbolMap.put((byte) 0xE7, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x87));  // ч
            symbolMap.put((byte) 0xE8, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x88));  // ш
            symbolMap.put((byte) 0xE9, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x89));  // щ
            symbolMap.put((byte) 0xEA, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8A));  // ъ
            symbolMap.put((byte) 0xEB, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8B));  // ы
            symbolMap.put((byte) 0xEC, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8C));  // ь
            symbolMap.put((byte) 0xED, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8D));  // э
            symbolMap.put((byte) 0xEE, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8E));  // ю
            symbolMap.put((byte) 0xEF, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x8F));  // я

            // 0xF0 uses a two-byte sequence led by 0xC2, the same lead as 0xA0, and falls outside
            // the 0xD1 rule.
            symbolMap.put((byte) 0xF0, CharsetUtil.toUtf8String((byte) 0xC2, (byte) 0xA5)); // ¥
            symbolMap.put((byte) 0xF1, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x91));  // ё
            symbolMap.put((byte) 0xF2, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x92));  // ђ
            symbolMap.put((byte) 0xF3, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x93));  // ѓ
            symbolMap.put((byte) 0xF4, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x94));  // є
            symbolMap.put((byte) 0xF5, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x95));  // ѕ
            symbolMap.put((byte) 0xF6, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x96));  // і
            symbolMap.put((byte) 0xF7, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x97));  // ї
            symbolMap.put((byte) 0xF8, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x98));  // ј
            symbolMap.put((byte) 0xF9, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x99));  // љ
            symbolMap.put((byte) 0xFA, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x9A));  // њ
            symbolMap.put((byte) 0xFB, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x9B));  // ћ
            symbolMap.put((byte) 0xFC, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x9C));  // ќ
            // 0xFD uses a three-byte sequence, as 0xAD does, and falls outside the 0xD1 rule.
            symbolMap.put((byte) 0xFD, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x82, (byte) 0xBD));  // ₽
            symbolMap.put((byte) 0xFE, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x9E));  // ў
            symbolMap.put((byte) 0xFF, CharsetUtil.toUtf8String((byte) 0xD1, (byte) 0x9F));  // џ

        } catch (UnsupportedEncodingException e) {
            // A conversion failure is only printed. Every put after the failing one is skipped,
            // and the method still returns normally with those codes missing.
            e.printStackTrace();
        }

        // When nothing throws, the map holds 203 entries. Together with the 17 reserved codes,
        // that leaves 36 byte values in neither list: 0x30 to 0x39 and 0x41 to 0x5A.
        return symbolMap;
    }

    /**
     * Lists the 17 codes that createMap leaves out; checked one by one, none of them is a key in
     * createMap, so the two sets do not overlap.
     */
    @Override
    protected final List<Byte> createReservedBytes() {
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException. The elements are boxed Bytes, so contains((byte) 0x8E) is
        // true while contains(0x8E) with an int is false.
        List<Byte> symbolList = Arrays.asList(
                (byte) 0x00,
                (byte) 0x0A,
                (byte) 0x0D,
                (byte) 0x22,
                (byte) 0x3B,
                (byte) 0x5B,
                (byte) 0x5C,
                (byte) 0x5D,
                (byte) 0x5E,
                (byte) 0x60,
                (byte) 0x7C,
                (byte) 0x7E,
                (byte) 0x7F,
                (byte) 0x8E,
                (byte) 0x8F,
                (byte) 0x9E,
                (byte) 0x9F
        );
        return symbolList;
    }

    /**
     * Maps 16 codes to strings written as Java Unicode escapes rather than built through
     * CharsetUtil, so nothing here can throw UnsupportedEncodingException and no try block is
     * needed.
     */
    @Override
    protected final Map<Byte, String> createSecondaryMap() {
        Map<Byte, String> secondarySymbolMap = new HashMap<Byte, String>();

        // Fourteen keys fall in the ASCII uppercase range 0x41 to 0x5A, which createMap leaves
        // unmapped. The other codes in that range, such as 0x43 and 0x44, have no entry in any of
        // the three collections.
        secondarySymbolMap.put((byte) 0x41, "\u0391");
        secondarySymbolMap.put((byte) 0x42, "\u0392");
        secondarySymbolMap.put((byte) 0x45, "\u0395");
        secondarySymbolMap.put((byte) 0x48, "\u0397");
        secondarySymbolMap.put((byte) 0x49, "\u0399");
        secondarySymbolMap.put((byte) 0x4B, "\u039a");
        secondarySymbolMap.put((byte) 0x4D, "\u039c");
        secondarySymbolMap.put((byte) 0x4E, "\u039d");
        secondarySymbolMap.put((byte) 0x4F, "\u039f");
        secondarySymbolMap.put((byte) 0x50, "\u03a1");
        secondarySymbolMap.put((byte) 0x54, "\u03a4");
        secondarySymbolMap.put((byte) 0x58, "\u03a7");
        secondarySymbolMap.put((byte) 0x59, "\u03a5");
        secondarySymbolMap.put((byte) 0x5A, "\u0396");
        // 0x6F and 0x76 are the only keys here that createMap also maps; there each is built from
        // its own single byte.
        secondarySymbolMap.put((byte) 0x6F, "\u03bf");
        secondarySymbolMap.put((byte) 0x76, "\u03bd");


        // A new HashMap is returned on each call, so a caller that changes it does not affect
        // later calls.
        return secondarySymbolMap;
    }


}
