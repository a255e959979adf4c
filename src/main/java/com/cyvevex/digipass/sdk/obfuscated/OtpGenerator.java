package com.cyvevex.digipass.sdk.obfuscated;

import app.crypto.CryptoUtils;
import app.tlv.CryptoSettings;
import app.tlv.OtpException;
import app.tlv.RecordCodec;
import app.tlv.SessionState;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import otp.result.BaseResult;
import otp.result.KeyResult;
import otp.result.PairResult;
import otp.result.StringResult;

/**
 * Computes one-time passwords and response codes from a decoded token record.
 *
 * <p>Generation proceeds through a fixed pipeline: validate the request, decrypt
 * the slot key, build the OTP block, compose the MAC data, encrypt it,
 * post-process the result, extract the digits, and append the optional
 * check digit.
 */
public final class OtpGenerator {

    /** 256-entry byte substitution table; see {@link #permuteBytes}. */
    private static final int[] substitutionTable = {
            0x92, 0x82, 0x55, 0x23, 0x90, 0x71, 0x22, 0x63,	0x37, 0x25, 0xFE, 0xFF,
            0xFA, 0xFB, 0xFC, 0xFD,	0x59, 0x53, 0x06, 0x44, 0x79, 0x75, 0x88, 0x13,
            0x64, 0x36, 0xEF, 0xEA,	0xEB, 0xEC, 0xED, 0xEE, 0x34, 0x46, 0x35, 0x21,
            0x57, 0x27, 0x20, 0x65, 0x77, 0x03, 0xDA, 0xDB, 0xDC, 0xDD, 0xDE, 0xDF,
            0x10, 0x78, 0x81, 0x49, 0x84, 0x01, 0x32, 0x96, 0x11, 0x02, 0xCB, 0xCC,
            0xCD, 0xCE, 0xCF, 0xCA, 0x04, 0x24, 0x00, 0x54, 0x45, 0x72, 0x87, 0x09,
            0x73, 0x83, 0xBC, 0xBD, 0xBE, 0xBF, 0xBA, 0xBB, 0x76, 0x98, 0x12, 0x42,
            0x38, 0x33, 0x94, 0x05, 0x91, 0x86, 0xAD, 0xAE, 0xAF, 0xAA, 0xAB, 0xAC,
            0x28, 0x39, 0x68, 0x47, 0x15, 0x56, 0x60, 0x17, 0x99, 0x07, 0x9E, 0x9F,
            0x9A, 0x9B, 0x9C, 0x9D, 0x26, 0x18, 0x50,	0x74, 0x93, 0x89, 0x70,
            0x61, 0x31, 0x58, 0x8F, 0x8A, 0x8B, 0x8C, 0x8D, 0x8E, 0x16, 0x69, 0x30,
            0x08, 0x43, 0x85, 0x67, 0x62, 0x95, 0x48, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E,
            0x7F, 0x52, 0x66, 0x14, 0x29, 0x19, 0x97, 0x51, 0x40, 0x80, 0x41, 0x6B,
            0x6C, 0x6D, 0x6E, 0x6F, 0x6A, 0xE5, 0xF4, 0xA3, 0xB2, 0xC1, 0xD0, 0xE9,
            0xF8, 0xA7, 0xB6, 0x5C, 0x5D, 0x5E, 0x5F, 0x5A, 0x5B, 0xF5, 0xA4, 0xB3,
            0xC2, 0xD1, 0xE0, 0xF9, 0xA8, 0xB7, 0xC6, 0x4D, 0x4E, 0x4F, 0x4A, 0x4B,
            0x4C, 0xA5, 0xB4, 0xC3, 0xD2, 0xE1, 0xF0, 0xA9, 0xB8, 0xC7, 0xD6, 0x3E,
            0x3F, 0x3A, 0x3B, 0x3C, 0x3D, 0xB5, 0xC4, 0xD3, 0xE2, 0xF1, 0xA0, 0xB9,
            0xC8, 0xD7, 0xE6, 0x2F, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0xC5, 0xD4, 0xE3,
            0xF2, 0xA1, 0xB0, 0xC9, 0xD8, 0xE7, 0xF6, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E,
            0x1F, 0xD5, 0xE4, 0xF3, 0xA2, 0xB1, 0xC0, 0xD9, 0xE8, 0xF7,	0xA6,
            0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x0A};

    /**
     * The two digit strings extracted from a cipher block: the OTP part
     * ({@link #head}) and the remaining part ({@link #tail}).
     */
    public static final class OtpParts {
        String head;
        String tail;

        /** Packs the two extracted digit strings. */
        public OtpParts(String head, String tail) {
            this.head = head;
            this.tail = tail;
        }
    }

    /** The OTP block and its truncated digit. */
    public static final class OtpBlock {
        byte[] block;
        byte digit;

        /** Wraps the OTP block and its truncated digit. */
        public OtpBlock(byte[] block, byte digit) {
            this.block = block;
            this.digit = digit;
        }
    }

    /** Result of validating an OTP/response request, plus its prepared challenge data. */
    public static final class ProcessResult extends BaseResult {
        SessionState context;
        String[] outputs;
        int extraInfo;

        /**
         * Bundles the decoded session state and the prepared challenge data
         * together with a result code.
         */
        public ProcessResult(int code, SessionState context,
                             String[] outputs, int extraInfo) {
            super(code);
            this.context = context;
            this.outputs = outputs;
            this.extraInfo = extraInfo;
        }
    }

    /**
     * XORs {@code source[offset + i]} into {@code target[i]} for {@code length} bytes.
     *
     * @param target destination bytes, updated in place
     * @param source bytes to XOR in
     * @param offset index in {@code source} of the first byte to read
     * @param length number of bytes to XOR
     */
    private static void xorInto(byte[] target, byte[] source, int offset, int length) {
        for (int i = 0; i < length; i++) {
            target[i] ^= source[i + offset];
        }
    }

    /**
     * XORs the low six bits of up to eight bytes of {@code data} into
     * {@code blockBytes}, then XORs the pad value into the remaining
     * positions up to eight.
     */
    private static void xorPaddingBlock(byte[] blockBytes, byte[] data,
                                        CryptoSettings settings,
                                        byte padLowByte) {
        for (int i = 0; i < data.length; i++) {
            // Only the low six bits of each character are used, and at most eight characters are
            // read.
            blockBytes[i] ^= (byte) (data[i] & 0x3F);

            if (i == 7) {
                break;
            }
        }

        for (int i = data.length; i < 8; i++) {
            blockBytes[i] ^= (byte) (settings.padLow | padLowByte);
        }
    }

    /**
     * Clears {@code target} and fills its bytes 4 through 7 with the word sum
     * of a digest computed via {@link CryptoUtils#digestOf} over {@code tag}
     * followed by {@code source}, zero-padded to at least 32 bytes.
     *
     * @param target destination buffer; only bytes 4-7 are set
     * @param source data written after the tag
     * @param tag    data written before {@code source}
     */
    private static void computeMac(byte[] target, byte[] source, byte[] tag) {
        int totalLength = source.length + tag.length;
        // The buffer is zero-padded to at least 32 bytes. For example, 16 key bytes plus 8 data
        // bytes still give 32 digest input bytes.
        byte[] buffer = new byte[totalLength < 32 ? 32 : totalLength];
        System.arraycopy(tag, 0, buffer, 0, tag.length);
        System.arraycopy(source, 0, buffer, tag.length, source.length);

        // sumBlocksToBytes reads 32 bytes, so this digest must be at least 32 bytes long.
        byte[] mac = CryptoUtils.digestOf((byte) 4, buffer).getData();
        CryptoUtils.wipe(buffer);

        byte[] compressed = new byte[4];
        sumBlocksToBytes(mac, compressed);
        CryptoUtils.wipe(mac);

        CryptoUtils.wipe(target);
        System.arraycopy(compressed, 0, target, 4, 4);
        CryptoUtils.wipe(compressed);
    }

    /**
     * Checks whether every character of {@code input} belongs to the alphabet
     * that the slot's settings allow.
     *
     * @param byteUtils slot describing which alphabet is allowed
     * @param input     string to validate
     * @return {@code true} if each character is allowed
     */
    private static boolean isValidInput(ByteUtils byteUtils, String input) {
        CryptoSettings settings = byteUtils.settings;
        String sanitized = (settings.asciiMode || settings.rawMode)
                ? input
                : input.toUpperCase();

        for (int i = 0; i < sanitized.length(); i++) {
            char c = sanitized.charAt(i);

            if (settings.asciiMode || settings.rawMode) {
                long encoding = settings.encodingType;
                if (encoding == 1L || settings.rawMode) {
                    if ((c < 37 || c > 63)
                            && (c < 65 || c > 90)
                            && c != 95
                            && (c < 97 || c > 122)) {
                        return false;
                    }
                } else if (encoding == 2L) {
                    char upper = Character.toUpperCase(c);
                    if ((upper < 48 || upper > 57)
                            && (upper < 65 || upper > 70)) {
                        return false;
                    }
                } else if (c < 48 || c > 57) {
                    return false;
                }
            } else {
                if (settings.packedMode
                        || settings.encodingType == 1L
                        || settings.encodingType == 2L) {
                    if ((c < 37 || c > 63)
                            && (c < 65 || c > 90)
                            && c != 95) {
                        return false;
                    }
                } else if ((c < 48 || c > 57)
                        && ((c < 65 || c > 70))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds the data that is MACed into the OTP: the raw-mode layout, the
     * header or challenge blocks, or just the OTP block.
     *
     * @param decodedState   session state decoded from the storage blob
     * @param byteUtils      slot being generated
     * @param encodedRequest request data used in raw mode, or null
     * @param challengeBlock the OTP block
     * @param challenge      prepared challenge data, or null
     * @return the assembled data
     */
    private static byte[] buildRequestData(SessionState decodedState,
                                           ByteUtils byteUtils,
                                           byte[] encodedRequest,
                                           byte[] challengeBlock,
                                           String[] challenge) {

        CryptoSettings settings = byteUtils.settings;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        boolean hasBlockMode = settings.blockModeA
                || settings.blockModeB
                || settings.packedMode;

        String[] processedChallenge = (hasBlockMode && challenge == null)
                ? new String[]{""}
                : challenge;

        if (settings.rawMode) {
            writeRawData(byteUtils, encodedRequest, challengeBlock, processedChallenge, buffer);
        } else if (hasBlockMode) {
            if (settings.useMacCounter) {
                buffer.write(challengeBlock, 0, 8);
                CryptoUtils.wipe(challengeBlock);
            }

            if (settings.asciiMode) {
                writeHeaderBlock(byteUtils, processedChallenge, buffer);
            } else {
                writeDataBlocks(decodedState, byteUtils, challengeBlock, buffer, processedChallenge);
            }
        } else {
            buffer.write(challengeBlock, 0, 8);
            CryptoUtils.wipe(challengeBlock);
        }

        return buffer.toByteArray();
    }

    /**
     * Turns a cipher block into digit bytes according to the slot mode:
     * mode 0 expands eight bytes into sixteen ASCII digits, mode 2 converts
     * the first half of the block into a decimal string, and mode 1 copies
     * the first eight bytes.
     *
     * @param byteUtils     slot being formatted
     * @param decodedHeader the cipher block
     * @return the digit bytes (16 bytes, or 8 in packed mode 2)
     */
    private static byte[] formatDigits(ByteUtils byteUtils, byte[] decodedHeader) {
        CryptoSettings settings = byteUtils.settings;
        byte[] assembled = new byte[16];

        if (byteUtils.mode == 0) {
            // Each nibble of 10 or more is pulled into 0-9. Subtracting 10 maps A-F to 0-5;
            // subtracting 6 maps them to 4-9.
            adjustDigitsForOffset(decodedHeader, settings.pairedNibbles ? 6 : 10);

            for (int i = 0; i < 8; i++) {
                // Each block byte becomes two ASCII digits, high nibble first. For example, 0x47
                // gives "4" and "7".
                int pairIndex = i << 1;
                assembled[pairIndex] = (byte) (((decodedHeader[i] >> 4) & 0xF) + 48);
                assembled[pairIndex + 1] = (byte) ((decodedHeader[i] & 0xF) + 48);
            }
        } else if (byteUtils.mode == 2) {
            String digitString = ByteUtils.hexToDecimal(
                            ByteUtils.copyRange(decodedHeader, 0, decodedHeader.length / 2))
                    .substring(4);

            if (settings.asciiLast || settings.asciiFirst) {
                System.arraycopy(digitString.getBytes(), 0, assembled, 0, 16);
            } else {
                assembled = new byte[8];
                System.arraycopy(CryptoUtils.hexStringToBytes(digitString), 0, assembled, 0, 8);
            }
        } else if (byteUtils.mode == 1) {
            System.arraycopy(decodedHeader, 0, assembled, 0, 8);
        }

        return assembled;
    }

    /**
     * Folds and formats the encrypted block into digits: optionally folds
     * the halves together, then either permutes the digits (paired-nibble
     * mode) or stamps the truncated time digit and the start-time digit
     * into the first two positions.
     *
     * @param byteUtils      slot being formatted
     * @param assembledBlock the encrypted block (mutated by folding)
     * @param truncatedBlock the OTP block and its truncated digit
     * @return the formatted digit bytes
     */
    private static byte[] postProcess(ByteUtils byteUtils, byte[] assembledBlock, OtpBlock truncatedBlock) {
        CryptoSettings settings = byteUtils.settings;

        if (settings.foldHalves) {
            assembledBlock[0] = (byte) (assembledBlock[0] ^ assembledBlock[4]);
            assembledBlock[1] = (byte) (assembledBlock[1] ^ assembledBlock[5]);
            assembledBlock[2] = (byte) (assembledBlock[2] ^ assembledBlock[6]);
            assembledBlock[3] = (byte) (assembledBlock[3] ^ assembledBlock[7]);
        }

        boolean shortEncodingPath = byteUtils.mode == 2
                && !settings.asciiFirst
                && !settings.asciiLast;

        byte[] digitString;

        if (shortEncodingPath) {
            digitString = formatDigits(byteUtils, assembledBlock);
        } else if (settings.pairedNibbles) {
            // Paired-nibble mode folds bytes 0-1 into 2-3 and bytes 6-7 into 4-5 before
            // formatting. The permutation then works on positions 4-6 of the digit bytes.
            assembledBlock[2] = (byte) (assembledBlock[2] ^ assembledBlock[0]);
            assembledBlock[3] = (byte) (assembledBlock[3] ^ assembledBlock[1]);
            assembledBlock[4] = (byte) (assembledBlock[4] ^ assembledBlock[6]);
            assembledBlock[5] = (byte) (assembledBlock[5] ^ assembledBlock[7]);

            digitString = formatDigits(byteUtils, assembledBlock);

            if (byteUtils.mode == 2) {
                // In mode 2 the digits are shifted left by two places so that the same positions
                // line up with mode 0.
                System.arraycopy(digitString, 2, digitString, 0, 8);
            }

            // The truncated digit overwrites position 6 before the permutation, so it is mixed
            // into the result.
            digitString[6] = truncatedBlock.digit;
            permuteBytes(digitString);
        } else {
            digitString = formatDigits(byteUtils, assembledBlock);

            if (settings.hasCounter
                    && (byteUtils.mode != 2 || settings.asciiFirst)) {
                applyFirstDigit(byteUtils, digitString, truncatedBlock);
            }

            if (settings.hasSequence
                    && (byteUtils.mode != 2 || settings.asciiLast)) {
                applyCheckDigit(byteUtils, digitString);
            }
        }

        return digitString;
    }

    /**
     * Returns the current Unix time in seconds plus {@code timeOffset}.
     *
     * @param timeOffset additional seconds added to the current time
     * @return the adjusted time in seconds
     */
    private static long currentTimeStep(long timeOffset) {
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        return (currentTimeSeconds + timeOffset);
    }

    /**
     * Splits {@code digitString} into its OTP and remaining parts. In
     * paired-nibble mode the first {@code limit} characters form the tail;
     * otherwise the first {@code counter} characters form the head.
     *
     * @param byteUtils   slot describing the digit widths
     * @param digitString the full generated digit string
     * @return the split parts
     */
    private static OtpParts splitOtp(ByteUtils byteUtils, String digitString) {
        CryptoSettings settings = byteUtils.settings;
        int otpLength = byteUtils.counter;
        int responseLength = byteUtils.limit;

        String head;
        String tail;

        if (settings.pairedNibbles) {
            tail = digitString.substring(0, responseLength);
            head = digitString.substring(responseLength);
        } else {
            head = digitString.substring(0, otpLength);
            tail = digitString.substring(otpLength);
        }

        return new OtpParts(head, tail);
    }

    /** Builds a fixed header fragment from encoded bytes. */
    private static String buildTagFour() {
        int[] chars = {0x3A, 0x44, 0x2F, 0x54};
        byte[] b = new byte[4];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) (chars[i] - i);
        }

        return new String(b);
    }

    /** Writes the last decimal digit of the slot's start time into the digit block. */
    private static void applyCheckDigit(ByteUtils byteUtils, byte[] assembledBlock) {
        CryptoSettings settings = byteUtils.settings;
        int checkDigit = (byte) (byteUtils.startTime % 10L);

        if (byteUtils.mode == 1) {
            assembledBlock[0] = (byte) (assembledBlock[0] & 0xF0);
            // The high nibble keeps the cipher value, and the low nibble becomes startTime % 10.
            // For example, 0x5A with start time 13 gives 0x53.
            assembledBlock[0] = (byte) (assembledBlock[0] + checkDigit);
        } else if (byteUtils.mode == 0) {
            checkDigit += 48;
            assembledBlock[1] = (byte) checkDigit;
        } else if (byteUtils.mode == 2 && settings.asciiLast) {
            assembledBlock[1] = (byte) Integer.toString(checkDigit).charAt(0);
        }
    }

    /** Writes the truncated time digit into the first position of the digit block. */
    private static void applyFirstDigit(ByteUtils byteUtils, byte[] assembledBlock,
                                        OtpBlock truncatedBlock) {
        CryptoSettings settings = byteUtils.settings;
        int firstDigit = truncatedBlock.digit;

        if (byteUtils.mode == 1) {
            // The low nibble is kept, and the high nibble becomes the truncated digit.
            assembledBlock[0] = (byte) (assembledBlock[0] & 0x0F);
            assembledBlock[0] = (byte) (assembledBlock[0] + (firstDigit << 4));
        } else if (byteUtils.mode == 0) {
            firstDigit += 48;
            assembledBlock[0] = (byte) firstDigit;
        } else if (byteUtils.mode == 2 && settings.asciiFirst) {
            assembledBlock[0] = (byte) Integer.toString(firstDigit).charAt(0);
        }
    }

    /**
     * Duplicates the first 8 bytes of {@code iteratedBlock} into a 16-byte
     * buffer, encrypts it with {@code fixedKey} via
     * {@link CryptoUtils#encrypt(byte, byte, byte[], byte[], byte[])},
     * and XORs the first eight ciphertext bytes with the last eight to
     * produce the next 8-byte value in place.
     *
     * @param iteratedBlock in/out buffer (at least 8 bytes)
     * @param fixedKey      encryption key
     */
    private static void expandKeyStream(byte[] iteratedBlock, byte[] fixedKey) {
        byte[] expandedInput = new byte[16];
        // The 8-byte block is repeated to fill 16 bytes, and the two cipher halves are XORed back
        // into 8 bytes.
        System.arraycopy(iteratedBlock, 0, expandedInput, 0, 8);
        System.arraycopy(iteratedBlock, 0, expandedInput, 8, 8);

        byte[] cipher = CryptoUtils.encrypt((byte) 3, (byte) 2, fixedKey, null, expandedInput).getData();

        for (int i = 0; i < 8; i++) {
            iteratedBlock[i] = (byte) (cipher[i] ^ cipher[i + 8]);
        }
    }

    /**
     * Clears {@code iteratedBlock} and sets its bytes 4-7 to a dynamically
     * truncated MAC computed over the request data and a buffer holding the
     * previous bytes 4-7 followed by {@code derivedKey}.
     */
    private static void updateMacCounter(byte[] iteratedBlock, byte[] plaintext,
                                          byte[] derivedKey) {
        byte[] macInput;

        // An 8-byte input contributes only its bytes 4-7, placed after four zero bytes. Longer
        // input drops its first 8 bytes, which are the block being chained.
        if (plaintext.length == 8) {
            macInput = new byte[8];
            System.arraycopy(plaintext, 0, macInput, 4, 4);
        } else {
            macInput = new byte[plaintext.length - 8];
            System.arraycopy(plaintext, 8, macInput, 0, macInput.length);
        }

        byte[] key = new byte[20];
        System.arraycopy(iteratedBlock, 4, key, 0, 4);
        System.arraycopy(derivedKey, 0, key, 4, derivedKey.length);

        byte[] result = CryptoUtils.createMac((byte) 2, macInput, key).getData();
        CryptoUtils.wipe(iteratedBlock);

        // This is dynamic truncation: the low nibble of byte 19 picks an offset from 0 to 15, and
        // the four bytes from there land in bytes 4-7. It needs a MAC result of at least 20 bytes.
        System.arraycopy(result, (result[19]) & 0x0F, iteratedBlock, 4, 4);
        // Clearing the top bit keeps the truncated value non-negative as a signed 32-bit number.
        iteratedBlock[4] &= 0x7F;
        CryptoUtils.wipe(key);
    }

    /**
     * Reads the digit strings out of the formatted block produced by
     * {@link #postProcess}.
     *
     * @param byteUtils   slot describing the digit widths
     * @param decodedData formatted digit bytes
     * @return the extracted parts
     */
    private static OtpParts extractResult(ByteUtils byteUtils, byte[] decodedData) {
        CryptoSettings settings = byteUtils.settings;
        int otpLength = byteUtils.counter;
        int responseLength = byteUtils.limit;
        int totalLength = otpLength + responseLength;

        if (byteUtils.mode == 1) {
            StringBuffer pairedHexDigits = new StringBuffer();

            for (int i = 0; i < decodedData.length; i++) {
                String hexStr = Integer.toHexString(decodedData[i] & 0xFF);

                // Without paired nibbles, single-digit hex values are zero-padded so that each
                // byte yields exactly two characters.
                if (!settings.pairedNibbles && hexStr.length() == 1) {
                    pairedHexDigits.append('0');
                }

                pairedHexDigits.append(hexStr);
            }

            String digitString = pairedHexDigits.toString().toUpperCase();

            // In paired-nibble mode a short result takes the characters that end at index 14. For
            // example, a total length of 10 takes characters 4 to 13.
            if (settings.pairedNibbles && (totalLength < 14)) {
                digitString = digitString.substring(14 - totalLength, 14);
            } else {
                digitString = digitString.substring(0, totalLength);
            }

            return splitOtp(byteUtils, digitString);
        }

        if (byteUtils.mode == 0) {
            String digitString;

            if (settings.pairedNibbles && (totalLength < 14)) {
                digitString = new String(decodedData, 14 - totalLength, totalLength);
            } else {
                digitString = new String(decodedData, 0, totalLength);
            }

            return splitOtp(byteUtils, digitString);
        }

        String head;
        String tail;
        int dataLength = byteUtils.counter + byteUtils.limit;

        if (!settings.asciiLast && !settings.asciiFirst) {
            String decodedDigits = CryptoUtils.toHex(decodedData);

            // The digits are taken from the end of the hex string, keeping counter + limit
            // characters.
            decodedDigits = decodedDigits.substring(decodedDigits.length() - dataLength);
            head = decodedDigits.substring(0, byteUtils.limit);
            tail = decodedDigits.substring(byteUtils.limit);
        } else {
            String decodedDigits = new String(decodedData, 0, dataLength);

            if (settings.pairedNibbles) {
                head = decodedDigits.substring(0, byteUtils.limit);
                tail = decodedDigits.substring(byteUtils.limit);
            } else {
                tail = decodedDigits.substring(0, byteUtils.counter);
                head = decodedDigits.substring(byteUtils.counter);
            }
        }

        // The arguments go in swapped order, so OtpParts.head receives the variable named tail
        // here.
        return new OtpParts(tail, head);

    }

    /** Builds a fixed header fragment from encoded bytes. */
    private static String buildTagTwo() {
        int[] chars = {0xBA, 0xD1};
        byte[] b = new byte[2];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) (chars[i] + 128);
        }

        return new String(b);
    }

    /**
     * Appends a check character computed over {@code digitString} when the
     * slot is synced: a decimal digit, or a hex digit in mode 1.
     *
     * @param byteUtils   slot being post-processed
     * @param digitString the digit string to extend
     * @return the extended digit string
     */
    private static String appendCheckDigit(ByteUtils byteUtils, String digitString) {
        if (!byteUtils.synced) {
            return digitString;
        }

        boolean forceNumeric = (byteUtils.mode != 1);
        int checkDigit = DigipassUtil.computeCheckChar(
                digitString.getBytes(), digitString.getBytes().length,
                forceNumeric);
        StringBuilder builder;

        if (forceNumeric) {
            builder = new StringBuilder();
            builder.append(digitString);
            // computeCheckChar returns an ASCII character, so subtracting 48 gives the numeric
            // digit.
            digitString = builder.append(checkDigit - 48).toString();
        } else {
            int checkHex = ByteUtils.hexDigitValue((byte) checkDigit);
            builder = new StringBuilder();
            digitString = builder.append(digitString).append(Integer.toHexString(checkHex)
                    .toUpperCase()).toString();
        }

        return digitString;
    }

    /**
     * Encrypts the first eight bytes of {@code previousBlock} in place with
     * the first eight bytes of {@code derivedKey} via
     * {@link CryptoUtils#encrypt(byte, byte, byte[], byte[], byte[])}.
     * The copied key bytes are wiped before returning.
     *
     * @param previousBlock buffer to encrypt (modified in place)
     * @param derivedKey    source of the key
     */
    private static void encryptBlock(byte[] previousBlock, byte[] derivedKey) {
        byte[] singleKey = ByteUtils.copyRange(derivedKey, 0, 8);
        // Only the first 8 bytes are encrypted. The copy-back overwrites as many bytes as the
        // cipher returns.
        byte[] input = previousBlock.length == 16
                ? ByteUtils.copyRange(previousBlock, 0, previousBlock.length / 2)
                : new byte[8];

        if (previousBlock.length != 16) {
            System.arraycopy(previousBlock, 0, input, 0, 8);
        }

        byte[] encrypted = CryptoUtils.encrypt((byte) 1, (byte) 2, singleKey, null, input).getData();
        System.arraycopy(encrypted, 0, previousBlock, 0, encrypted.length);
        CryptoUtils.wipe(singleKey);
    }

    /** Builds a fixed placeholder string. */
    private static String buildPlaceholder() {
        int[] chars = {0x3F, 0x3F, 0x3F};
        byte[] b = new byte[3];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }

        return new String(b);
    }

    /**
     * Decrypts the first eight bytes of {@code previousBlock} with key bytes
     * 8-15 and encrypts the result with key bytes 0-7, in place. Following
     * {@link #encryptBlock}, this completes a triple-key pass. Both copied
     * key halves are wiped before returning.
     *
     * @param previousBlock buffer to transform (modified in place)
     * @param derivedKey    source of the 16-byte key
     */
    private static void encryptTripleBlock(byte[] previousBlock, byte[] derivedKey) {
        byte[] firstKey = ByteUtils.copyRange(derivedKey, 0, 8);
        byte[] secondKey = ByteUtils.copyRange(derivedKey, 8, 8);
        byte[] eightBytes = previousBlock.length == 16
                ? ByteUtils.copyRange(previousBlock, 0, previousBlock.length / 2)
                : new byte[8];

        if (previousBlock.length != 16) {
            System.arraycopy(previousBlock, 0, eightBytes, 0, 8);
        }

        // Decrypting with the second half and encrypting with the first completes an
        // encrypt-decrypt-encrypt sequence after encryptBlock.
        byte[] stage1 = CryptoUtils.decrypt(
                (byte) 1,
                (byte) 2,
                secondKey,
                null,
                eightBytes
        ).getData();

        byte[] result = CryptoUtils.encrypt(
                (byte) 1,
                (byte) 2,
                firstKey,
                null,
                stage1
        ).getData();

        System.arraycopy(result, 0, previousBlock, 0, result.length);
        CryptoUtils.wipe(firstKey);
        CryptoUtils.wipe(secondKey);
    }

    /** Builds a fixed one-character unit suffix. */
    private static String buildSingleTagA() {
        int[] chars = {0xBE};
        byte[] b = new byte[1];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) (chars[i] ^ 237);
        }

        return new String(b);
    }

    /** Builds a fixed one-character unit suffix. */
    private static String buildSingleTagB() {
        int[] chars = {0x05};
        byte[] b = new byte[1];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) (chars[i] ^ 72);
        }

        return new String(b);

    }

    /** Builds a fixed header fragment from encoded bytes. */
    private static String buildTagBytes() {
        int[] chars = {0xA5, 0x8A};
        byte[] b = new byte[2];

        for (int i = 0; i < chars.length; i++) {
            // Rotate left by 3 within a byte.
            b[i] = (byte) ((chars[i] << 3) | (chars[i] >> 5) & 0xFF);
        }

        return new String(b);
    }

    /**
     * Converts a single ASCII hex digit to its 4-bit value.
     * Even {@code pos} values give the high nibble (shifted left 4);
     * odd values give the low nibble as-is.
     *
     * @param ch  ASCII hex character ('0'-'9' or 'A'-'F')
     * @param pos zero-based character position, used for parity
     * @return the nibble value, positioned in the high or low half
     */
    private static byte hexDigitToNibble(byte ch, int pos) {
        // For example, 'A' (65) gives 65 - 55 = 10, and '7' gives 55 - 48 = 7. Lower-case input is
        // not expected here; callers upper-case it first.
        int value = ch - (ch > 57 ? 55 : 48);
        return (byte) ((pos & 1) == 0 ? (value << 4) : value);
    }

    /**
     * Returns the low pad nibble positioned in the high half for even
     * {@code pos} and in the low half for odd {@code pos}.
     *
     * @param settings holds the low pad nibble
     * @param pos      zero-based character position, used for parity
     * @return the positioned pad nibble
     */
    private static byte counterNibble(CryptoSettings settings, int pos) {
        return (byte) ((pos & 1) == 0
                ? (settings.padLow << 4)
                : settings.padLow);
    }

    /** Maps a counter width code to the time-step divisor used in raw mode. */
    private static long digitsForMode(long mode) {
        if (mode == 0L) {
            return 1;
        } else if (mode == 1L) {
            return 8;
        } else if (mode == 2L) {
            return 16;
        } else if (mode == 3L) {
            return 30;
        } else if (mode == 4L) {
            return 32;
        } else if (mode == 5L) {
            return 60;
        } else {
            return 1;
        }
    }

    /**
     * Checks the request inputs against the slot rules: required challenges
     * are present, each string satisfies the per-slot length and
     * character-set rules, and empty challenges are only followed by empty
     * ones. Optional PIN data is hashed together with the challenge.
     *
     * @param decodedState    session state decoded from the storage blob
     * @param byteUtils       slot being validated
     * @param singleChallenge single challenge value
     * @param hasChallenge    whether {@code singleChallenge} is used
     * @param challenge       challenge strings, one per field
     * @param hasDynamicData  whether {@code challenge} is used
     * @param challengeData   optional PIN data, or null
     * @param hasChecksum     whether {@code challenge} is hashed into one value
     * @return a result with code 0 and the prepared challenge data, or the
     *   validation error
     */
    private static ProcessResult validateRequest(SessionState decodedState,
                                                  ByteUtils byteUtils,
                                                  String singleChallenge,
                                                  boolean hasChallenge,
                                                  String[] challenge,
                                                  boolean hasDynamicData,
                                                  String challengeData, boolean hasChecksum) {

        // In pinLength modes 2 and 3, at least one challenge source must be supplied.
        if (byteUtils.pinLength == 2 && !hasChallenge && !hasDynamicData) {
            return new ProcessResult(-4034, decodedState, null, 0);
        }

        if (byteUtils.pinLength == 3 && !hasChallenge && !hasDynamicData) {
            return new ProcessResult(-4038, decodedState, null, 0);
        }

        String[] joinedChallenge = null;

        if (hasChallenge) {
            if (singleChallenge != null) {
                // The length limits are per field: serial[i] is the minimum length and
                // challenge[i] is the maximum.
                if ((singleChallenge.length() < byteUtils.serial[0])
                        || (singleChallenge.length() > byteUtils.challenge[0])) {
                    return new ProcessResult(
                            -4035, decodedState, null, 0);
                }

                if (!isValidInput(byteUtils, singleChallenge)) {
                    return new ProcessResult(
                            -4044, decodedState, null, 0);
                } else {
                    joinedChallenge = new String[]{singleChallenge};
                }
            } else {
                return new ProcessResult(-4034, decodedState, null, 0);
            }
        }

        if (hasDynamicData) {
            if (challenge != null) {
                if (challenge.length > byteUtils.retries) {
                    return new ProcessResult(-4037, decodedState, null, 0);
                }

                if (hasChecksum) {
                    ProcessResult joinResult = validateAndJoin(decodedState, challenge);

                    if (joinResult.getCode() != 0) {
                        return joinResult;
                    }

                    joinedChallenge = joinResult.outputs;
                } else {
                    boolean previousWasEmpty = false;

                    for (int i = 0; i < byteUtils.retries; i++) {
                        if (i < challenge.length) {
                            if (challenge[i] != null) {
                                if ((challenge[i].length() < byteUtils.serial[i])
                                        || (challenge[i].length() > byteUtils.challenge[i])) {
                                    return new ProcessResult(-4039,
                                            decodedState, null, 0);
                                }

                                if (!isValidInput(byteUtils, challenge[i])) {
                                    return new ProcessResult(
                                            -4044, decodedState, null, 0);
                                }

                                // Once a field is empty, every later field must also be empty, so
                                // gaps are rejected with -4065.
                                if (previousWasEmpty
                                        && !CryptoUtils.isNullOrEmpty(challenge[i])) {
                                    return new ProcessResult(-4065,
                                            decodedState, null, 0);
                                }
                                previousWasEmpty = CryptoUtils
                                        .isNullOrEmpty(challenge[i]);
                            } else {
                                return new ProcessResult(-4038, decodedState, null, 0);
                            }
                        } else if (byteUtils.serial[i] > 0) {
                            return new ProcessResult(-4037, decodedState, null, 0);
                        }
                    }

                    joinedChallenge = challenge;
                }
            } else {
                return new ProcessResult(-4036, decodedState, null, 0);
            }
        }

        if (challengeData != null) {
            ProcessResult shaResult = hashPinData(decodedState, challengeData, joinedChallenge);

            if (shaResult.getCode() != 0) {
                return shaResult;
            }

            joinedChallenge = shaResult.outputs;

        }

        return new ProcessResult(0, decodedState, joinedChallenge, 0);
    }

    /**
     * Hashes the upper-cased PIN data, followed by the first challenge if
     * any, into a single 16-character hex string.
     *
     * @param decodedState  session state decoded from the storage blob
     * @param challengeData PIN data provided by the caller
     * @param challenge     prepared challenge data, or null
     * @return a result whose output holds the hex string, or a non-zero
     *   code if the PIN data is longer than 1024 characters
     */
    private static ProcessResult hashPinData(SessionState decodedState,
                                              String challengeData, String[] challenge) {
        if (challengeData.length() > 1024) {
            return new ProcessResult(-4045, decodedState, null, 0);
        }

        StringBuffer buffer = new StringBuffer();
        // Only the PIN data is upper-cased; the appended first challenge is used as it is.
        buffer.append(challengeData.toUpperCase());

        if ((challenge != null) && (challenge.length != 0)) {
            buffer.append(challenge[0]);
        }

        String[] result = new String[]{hashToHex16(buffer.toString())};
        return new ProcessResult(0, decodedState, result, 0);
    }

    /**
     * Validates every dynamic data element (at most 32000 characters from a
     * restricted alphabet) and hashes their concatenation into a single
     * 16-character hex string.
     *
     * @param decodedState session state decoded from the storage blob
     * @param challenge    dynamic data elements
     * @return a result whose output is {@code null} when all elements are
     *   empty, or holds the hex string; a non-zero code if an element is
     *   null, too long or contains a disallowed character
     */
    private static ProcessResult validateAndJoin(SessionState decodedState,
                                                  String[] challenge) {
        int totalCharacters = 0;

        for (int i = 0; i < challenge.length; i++) {
            if (challenge[i] != null) {
                if (challenge[i].length() <= 32000) {
                    for (int j = 0; j < challenge[i].length(); j++) {
                        char elementChar = challenge[i].charAt(j);
                        // This alphabet allows space, characters 37-63, upper and lower case
                        // letters, and underscore.
                        if (!(((elementChar >= 32) && (elementChar <= 32))
                                || ((elementChar >= 37) && (elementChar <= 63))
                                || ((elementChar >= 65) && (elementChar <= 90))
                                || (elementChar == 95)
                                || ((elementChar >= 97) && (elementChar <= 122)))) {
                            return new ProcessResult(-4044, decodedState,
                                    null, 0);
                        }
                    }

                    totalCharacters += challenge[i].length();
                } else {
                    return new ProcessResult(-4039, decodedState, null, 0);
                }
            } else {
                return new ProcessResult(-4038, decodedState, null, 0);
            }
        }

        String[] output = null;

        // When every element is empty, the output is null, and later steps treat that like no
        // challenge.
        if (totalCharacters != 0) {
            StringBuffer buffer = new StringBuffer();

            for (int k = 0; k < challenge.length; k++) {
                buffer.append(challenge[k]);
            }

            output = new String[]{hashToHex16(buffer.toString())};
        }

        return new ProcessResult(0, decodedState, output, 0);
    }

    /**
     * Runs the request pipeline shared by OTP and response generation:
     * decodes the record, checks the slot number and state, obtains the
     * unlock key, decrypts the slot key, and validates every input.
     *
     * @param encodedRecord   storage blob
     * @param externalRecord  second record part
     * @param slotNumber      slot number (1-based, or 100)
     * @param encryptedUnlock encrypted unlock data
     * @param encryptedLength length of the unlock data
     * @param verifiedBlob    pre-verified key block used when {@code verified} is set
     * @param verified        whether {@code verifiedBlob} replaces the unlock step
     * @param singleChallenge single challenge value
     * @param hasChallenge    whether {@code singleChallenge} is used
     * @param challenge       challenge strings
     * @param hasDynamicData  whether {@code challenge} is used
     * @param challengeData   optional PIN data
     * @param hasChecksum     whether {@code challenge} is hashed into one value
     * @param authHexCode     authentication code
     * @param checksum        checksum digit (0-7)
     * @param boolValue       whether the slot must be in MAC mode
     * @return a result carrying the decoded state and prepared challenge
     *   data with code 0, or an error code
     * @throws OtpException if decoding the record fails
     */
    private static ProcessResult processRequest(byte[] encodedRecord,
                                                 byte[] externalRecord,
                                                 int slotNumber,
                                                 byte[] encryptedUnlock,
                                                 int encryptedLength,
                                                 byte[] verifiedBlob,
                                                 boolean verified,
                                                 String singleChallenge,
                                                 boolean hasChallenge,
                                                 String[] challenge,
                                                 boolean hasDynamicData,
                                                 String challengeData, boolean hasChecksum,
                                                 String authHexCode, byte checksum, boolean boolValue)
            throws OtpException {

        SessionState decodedState;

        if (verified) {
            decodedState = RecordCodec.parseVerified(
                    encodedRecord, externalRecord, verifiedBlob);

            if (!decodedState.isTimeBased()) {
                return new ProcessResult(-4031, decodedState, null, 0);
            }

            DigipassCrypto.updateState(
                    decodedState, null, 0, null, 0, verifiedBlob, null);
        } else {
            decodedState = RecordCodec.parseWithCode(
                    encodedRecord, externalRecord);

            if (!decodedState.isTimeBased()) {
                return new ProcessResult(-4031, decodedState, null, 0);
            }
        }

        // Slot number 100 is accepted without the range check. Any other value must be from 1 to
        // slotCount.
        if (slotNumber != 100
                && ((slotNumber <= 0)
                || (slotNumber > decodedState.slotCount))) {
            return new ProcessResult(-4032, decodedState, null, 0);
        }

        ByteUtils byteUtils = decodedState.findSlot(slotNumber);

        if (!byteUtils.active) {
            return new ProcessResult(-4033, decodedState, null, 0);
        }

        if (decodedState.counters.useTagDerive
                && CryptoUtils.isNullOrEmpty(authHexCode)) {
            return new ProcessResult(-4064, decodedState, null, 0);
        }

        byte[] unlockKey;

        if (!verified) {
            KeyResult keyResult = DigipassCrypto.authenticate(
                    encryptedUnlock,
                    encryptedLength,
                    decodedState,
                    authHexCode
            );

            if (keyResult.getCode() != 0) {
                return new ProcessResult(
                        keyResult.getCode(),
                        decodedState,
                        null,
                        keyResult.getOffset()
                );
            }

            unlockKey = keyResult.getKey();
        } else {
            // A verified request takes the first 16 bytes of verifiedBlob as the unlock key.
            unlockKey = new byte[16];
            System.arraycopy(verifiedBlob, 0, unlockKey, 0, 16);
        }

        // The slot key is decrypted before validation runs, so it is already in place even if
        // validation then fails.
        updateKeyState(decodedState, byteUtils, unlockKey);

        // The validation result is kept, but the MAC-mode and checksum-range errors below take
        // precedence over it.
        ProcessResult validationResult = validateRequest(
                decodedState,
                byteUtils,
                singleChallenge,
                hasChallenge,
                challenge,
                hasDynamicData,
                challengeData,
                hasChecksum
        );

        if (boolValue && !byteUtils.settings.macMode) {
            return new ProcessResult(
                    -4080,
                    decodedState,
                    null,
                    0
            );
        }

        if ((checksum < 0) || (checksum > 7)) {
            return new ProcessResult(-4081, decodedState, null, 0);
        }

        return validationResult;
    }

    /**
     * Builds the OTP block: mixes in the checksum digit and request data,
     * then the start time and time step (or, in paired-nibble mode, a BCD
     * date and time), encrypting between steps as the slot settings
     * require. Also records the generation time in the slot.
     *
     * @param decodedState   session state decoded from the storage blob
     * @param byteUtils      slot being processed
     * @param timeAdjust     signed second adjustment applied to the current time
     * @param encodedRequest request data XORed into bytes 4-7, or null
     * @param counterValue   checksum digit placed in the MAC-mode input
     * @return the block and its truncated digit
     */
    private static OtpBlock buildOtpBlock(SessionState decodedState, ByteUtils byteUtils,
                                           long timeAdjust, byte[] encodedRequest,
                                           byte counterValue) {

        byte[] block = new byte[16];
        long timeValue = currentTimeStep(timeAdjust);
        CryptoSettings settings = byteUtils.settings;

        if (!settings.rawMode) {
            if (settings.macMode) {
                byte[] dummyKey = new byte[8];
                // In MAC mode the checksum digit sits in the last byte of an otherwise zero block.
                // That block is encrypted into the OTP block before the request data is mixed in.
                dummyKey[7] = counterValue;
                cryptBlocks(decodedState, byteUtils, block, dummyKey, true);
            }

            if (encodedRequest != null) {
                byte[] dataSlice = new byte[4];
                System.arraycopy(block, 4, dataSlice, 0, 4);
                xorInto(dataSlice, encodedRequest, 0, 4);
                System.arraycopy(dataSlice, 0, block, 4, 4);
            }

            if (settings.chainedMode && settings.hasCounter
                    && settings.useTimeLow) {
                byte[] digestedBlock = new byte[8];
                System.arraycopy(block, 0, digestedBlock, 0, 8);
                cryptBlocks(decodedState, byteUtils, block, digestedBlock, true);
            }
        }

        byte counterDigit;

        if (!settings.pairedNibbles) {
            if (settings.hasSequence) {
                long startTime = byteUtils.startTime;
                startTime++;

                // The start time wraps to 0 at 2^32 so that it still fits the four bytes XORed
                // into the block.
                if (startTime == 4294967296L) {
                    startTime = 0;
                }

                if (!settings.asciiMode && !settings.rawMode) {
                    byte[] startTimeBytes = ByteUtils.longToBytes(
                            startTime
                    );
                    xorInto(block, startTimeBytes, 0, 4);
                }

                // The incremented start time is written back to the slot, so every generation
                // advances it even in ASCII or raw mode, where it is not mixed into the block.
                byteUtils.startTime = startTime;
            }

            if (settings.hasCounter) {
                long counterMode = settings.counterWidth;
                long y;

                if (settings.useMacCounter) {
                    if (counterMode > 7) {
                        counterMode = (counterMode % 8);
                        timeValue = timeValue / 15;
                    } else {
                        counterMode = counterMode + 3;
                    }

                    // The shift sets the time-step length. For codes 0-7 the step is 8 << code
                    // seconds, so code 0 gives 8 s and code 2 gives 32 s. For codes above 7 the
                    // time is first divided by 15 and then shifted by code % 8, so code 9 gives 30
                    // s. writeHeaderBlock uses the same rule to compute its step size.
                    y = timeValue >> (int) counterMode;
                    block[0] = (byte) (block[0] ^ ((y >> 24) & 0xFF));
                    block[1] = (byte) (block[1] ^ ((y >> 16) & 0xFF));
                    block[2] = (byte) (block[2] ^ ((y >> 8) & 0xFF));
                    block[3] = (byte) (block[3] ^ (y & 0xFF));
                } else if (settings.rawMode) {
                    // The raw-mode divisor comes from a lookup table, not a shift. Any unknown
                    // code maps to 1, so the guard below never fires with the shown table.
                    long divisor = digitsForMode(counterMode);

                    if (divisor == 0) {
                        divisor = 1;
                    }

                    y = timeValue / divisor;
                    block[4] = (byte) (block[4] ^ ((y >> 24) & 0xFF));
                    block[5] = (byte) (block[5] ^ ((y >> 16) & 0xFF));
                    block[6] = (byte) (block[6] ^ ((y >> 8) & 0xFF));
                    block[7] = (byte) (block[7] ^ (y & 0xFF));
                } else {
                    // Outside MAC-counter mode the step uses the same 8 << code rule, but the
                    // counter goes into bytes 4-7 instead of 0-3.
                    y = timeValue >> (int) (counterMode + 3);
                    block[4] = (byte) (block[4] ^ ((y >> 24) & 0xFF));
                    block[5] = (byte) (block[5] ^ ((y >> 16) & 0xFF));
                    block[6] = (byte) (block[6] ^ ((y >> 8) & 0xFF));
                    block[7] = (byte) (block[7] ^ (y & 0xFF));
                }

                // The truncated digit is the last decimal digit of the time counter. It is later
                // stamped into the output when a counter is used.
                counterDigit = (byte) (y % 10);
            } else {
                counterDigit = 0;
            }
        } else {
            byte[] packedTime = new byte[8];
            Calendar calendar = Calendar.getInstance(
                    TimeZone.getTimeZone("GMT")
            );
            calendar.setTime(new Date(timeValue * 1000L));

            int year = calendar.get(Calendar.YEAR) - 1900;
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE) * 60
                    + calendar.get(Calendar.SECOND);
            // Minutes and seconds become units of 36 seconds within the hour, 0 to 99, which fit
            // two digits. For example, 59:59 gives 3599 / 36 = 99.
            minute /= 36;

            // Each value becomes a high and a low nibble, value / 10 and value % 10. Year 124
            // (that is, 2024) gives 0xC4 because the tens part, 12, exceeds one digit.
            packedTime[3] = (byte) (((year / 10) << 4) + (year % 10));
            packedTime[4] = (byte) (((month / 10) << 4) + (month % 10));
            packedTime[5] = (byte) (((day / 10) << 4) + (day % 10));
            packedTime[6] = (byte) (((hour / 10) << 4) + (hour % 10));
            packedTime[7] = (byte) (((minute / 10) << 4) + (minute % 10));

            if (settings.useTimeLow) {
                System.arraycopy(packedTime, 4, block, 4, 4);
            }

            if (settings.useTimeHigh) {
                System.arraycopy(packedTime, 0, block, 0, 4);
            }

            if (settings.repeatHourByte) {
                block[7] = block[6];
            }

            // In paired-nibble mode the "digit" is the whole last block byte, the minute byte or
            // the repeated hour byte. It is not reduced modulo 10.
            counterDigit = block[7];
        }

        if (settings.chainedMode && (settings.useTimeHigh || settings.hasCounter
                || settings.useTimeLow) && (settings.packedMode
                || settings.blockModeA || settings.blockModeB)) {
            byte[] digestedBlock = new byte[8];
            System.arraycopy(block, 0, digestedBlock, 0, 8);
            cryptBlocks(decodedState, byteUtils, block, digestedBlock, true);
        }

        // The generation time is recorded as the real current time; timeAdjust is not applied
        // here.
        byteUtils.expiryTime = ((System.currentTimeMillis()) / 1000L);
        return new OtpBlock(block, counterDigit);
    }

    /**
     * Builds a {@link StringResult} with the serial and serialized state.
     *
     * @param responseCode    status code to attach to the result
     * @param decodedState    session state decoded from the storage blob
     * @param encodedResponse generated digits (may be null)
     * @param truncatedDigit  extra error information
     * @return the result
     */
    private static StringResult createResult(int responseCode,
                                              SessionState decodedState,
                                              String encodedResponse, int truncatedDigit) {
        return new StringResult(
                responseCode,
                decodedState.config.code,
                RecordCodec.serialize(decodedState),
                truncatedDigit,
                encodedResponse
        );
    }

    /**
     * Generates an OTP for a slot, combining a response code with the
     * digits derived from the authentication code.
     *
     * @param encodedRecord   storage blob
     * @param externalRecord  second record part
     * @param timeAdjust      signed second adjustment applied to the current time
     * @param slotNumber      slot number (1-based, or 100)
     * @param encodedUnlock   encrypted unlock data
     * @param encryptedLength length of the unlock data
     * @param verifiedBlob    pre-verified key block
     * @param verified        whether {@code verifiedBlob} replaces the unlock step
     * @param challengeData   challenge value; null is treated as empty
     * @param authHexCode     authentication code
     * @return the result holding the OTP, or an error code
     */
    public static StringResult generateOtp(byte[] encodedRecord, byte[] externalRecord, long timeAdjust,
                                            int slotNumber, byte[] encodedUnlock, int encryptedLength,
                                            byte[] verifiedBlob, boolean verified, String challengeData, String authHexCode) {

        try {
            DigipassCrypto.checkArguments(encodedUnlock, encryptedLength);

            ProcessResult processResult = processRequest(encodedRecord, externalRecord, slotNumber, encodedUnlock,
                    encryptedLength, verifiedBlob, verified, challengeData == null ? "" : challengeData,
                    true, null, false, null, false, authHexCode, (byte) 0, false);

            if (processResult.getCode() != 0) {
                SessionState context = processResult.context;
                // The decoded secrets are wiped on every exit path before the result is returned.
                context.wipeSecrets();

                return createResult(processResult.getCode(), processResult.context, null, processResult.extraInfo);
            }

            SessionState decodedState = processResult.context;
            ByteUtils byteUtils = decodedState.findSlot(slotNumber);

            if (!DigipassUtil.anyMatching(decodedState, byteUtils.locked)) {
                SessionState context = processResult.context;
                context.wipeSecrets();
                return createResult(-4063, decodedState, null, 0);
            }

            byte extraCode = DigipassUtil.classify(byteUtils);

            // generateOtp computes an OTP only when classify returns neither 5 nor 3 with more
            // than one field. Every other case returns -4063.
            if (!((extraCode == 5) || ((extraCode == 3) && (byteUtils.retries > 1)))) {
                if (CryptoUtils.isNullOrEmpty(authHexCode)) {
                    SessionState context = processResult.context;
                    context.wipeSecrets();
                    return createResult(-4064, decodedState, null, 0);
                }

                PairResult result = computeAuthCode(decodedState,
                        slotNumber, processResult.outputs, authHexCode, timeAdjust, true, (byte) 0);

                if (processResult.getCode() == 0) {
                    String stringAnswer = result.getFirst();
                    byteUtils = decodedState.findSlot(slotNumber);

                    byte[] truncatedBlock = DigipassUtil.computeOtp(
                            decodedState, byteUtils, authHexCode, true);

                    long longAnswer = ByteUtils.bytesToLong(truncatedBlock);
                    String result1 = Long.toString(longAnswer);
                    byte padDigits = decodedState.counters.padDigits;
                    if (padDigits != 0) {
                        // Leading zeros are added only when padDigits is non-zero and longer than
                        // the number. For example, padDigits 8 and "12345" give "00012345".
                        int padCount = padDigits - result1.length();

                        if (padCount > 0) {
                            for (int i = 0; i < padCount; i++) {
                                result1 = "0" + result1;
                            }
                        }
                    }

                    int checkRootLength = byteUtils.synced
                            ? stringAnswer.length() - 1
                            : stringAnswer.length();
                    String encodedTag = "";

                    for (int i = 0; i < result1.length(); i++) {
                        // Indices past the check root wrap around it. For example, with a root
                        // length of 6, position 7 uses character 1.
                        int remainingChars = (i < checkRootLength)
                                ? i : (i % checkRootLength);
                        String currentChar = stringAnswer.substring(
                                remainingChars, remainingChars + 1);
                        int charValue = byteUtils.mode == 1
                                ? Integer.parseInt(currentChar, 16)
                                : Integer.parseInt(currentChar);
                        // Each output digit is the OTP digit plus the response digit, modulo 10.
                        // For example, 8 + 5 gives 3.
                        encodedTag += (((result1.charAt(i) - 48)
                                + (charValue)) % 10);
                    }

                    // The response root, without its check character, is appended after the
                    // combined digits.
                    encodedTag += stringAnswer.substring(0, checkRootLength);
                    String finalTag = appendCheckDigit(byteUtils, encodedTag);
                    decodedState.config.updated = true;
                    StringResult stringResult = createResult(
                            processResult.getCode(),
                            decodedState,
                            finalTag,
                            0
                    );

                    SessionState context = processResult.context;
                    context.wipeSecrets();
                    return stringResult;
                }

                StringResult stringResult = createResult(processResult.getCode(), decodedState,
                        null, 0);

                SessionState context = processResult.context;
                context.wipeSecrets();
                return stringResult;
            }

            SessionState context = processResult.context;
            context.wipeSecrets();
            return createResult(-4063, decodedState, null, 0);
        } catch (OtpException e) {
            return new StringResult(e.getErrorCode());
        } catch (Exception e) {
            return new StringResult(-4999, e);
        }
    }

    /**
     * Builds a successful {@link PairResult} with the serial and serialized
     * state; {@code responseCode} is not used.
     *
     * @param responseCode  unused
     * @param decodedState  session state decoded from the storage blob
     * @param firstHalf     generated digits
     * @param remainderHalf remaining digits
     * @return the result
     */
    private static PairResult createAuthResult(int responseCode,
                                                SessionState decodedState,
                                                String firstHalf, String remainderHalf) {
        return new PairResult(
                0,
                decodedState.config.code,
                RecordCodec.serialize(decodedState),
                0,
                firstHalf,
                remainderHalf
        );
    }

    /**
     * Response logic shared by OTP and response generation: builds the OTP
     * block and MAC data, encrypts them, and formats the digits.
     *
     * @param decodedState  session state decoded from the storage blob
     * @param slotNumber    slot number
     * @param encodedRequest prepared challenge data
     * @param challengeData authentication code passed to the request-data computation
     * @param timeAdjust    signed second adjustment applied to the current time
     * @param flag          passed to the request-data computation
     * @param checkDigit    checksum digit
     * @return the generated digits
     */
    private static PairResult computeAuthCode(SessionState decodedState, int slotNumber,
                                               String[] encodedRequest, String challengeData,
                                               long timeAdjust, boolean flag, byte checkDigit) {

        ByteUtils byteUtils = decodedState.findSlot(slotNumber);
        normalizeFlags(byteUtils);
        rotateSessionKey(decodedState, byteUtils);

        byte[] truncatedBlock = DigipassUtil.computeOtp(
                decodedState, byteUtils, challengeData, flag);

        OtpBlock otpBlock = buildOtpBlock(
                decodedState, byteUtils, timeAdjust, truncatedBlock, checkDigit);

        byte[] encodedInput = otpBlock.block;
        byte[] requestData = buildRequestData(
                decodedState, byteUtils, truncatedBlock, encodedInput, encodedRequest);

        // The request data has already been copied into the MAC input, so it can be wiped before
        // encryption.
        CryptoUtils.wipe(truncatedBlock);

        // The OTP block is overwritten here by the encrypted request data.
        cryptBlocks(decodedState, byteUtils, encodedInput, requestData, false);

        CryptoUtils.wipe(requestData);

        byte[] cipherBlock = postProcess(
                byteUtils, encodedInput, otpBlock);

        CryptoUtils.wipe(encodedInput);

        OtpParts result = extractResult(byteUtils, cipherBlock);
        CryptoUtils.wipe(cipherBlock);

        String firstValue = applyChecksum(result.head, checkDigit, byteUtils);
        String stringAnswer = appendCheckDigit(byteUtils, firstValue);

        return createAuthResult(0, decodedState, stringAnswer,
                result.tail);
    }

    /**
     * Computes a response for a slot from the supplied challenges.
     *
     * @param encodedRecord   storage blob
     * @param externalRecord  second record part
     * @param timeAdjust      signed second adjustment applied to the current time
     * @param slotNumber      slot number (1-based, or 100)
     * @param encodedUnlock   encrypted unlock data
     * @param encryptedLength length of the unlock data
     * @param verifiedBlob    pre-verified key block
     * @param verified        whether {@code verifiedBlob} replaces the unlock step
     * @param singleChallenge single challenge value
     * @param hasChallenge    whether {@code singleChallenge} is used
     * @param challenge       challenge strings
     * @param hasDynamicData  whether {@code challenge} is used
     * @param authHexCode     authentication code
     * @param challengeData   optional PIN data
     * @param hasChecksum     whether {@code challenge} is hashed into one value
     * @param checksum        checksum digit (0-7)
     * @param boolValue       whether the slot must be in MAC mode
     * @return the result holding the response, or an error code
     */
    public static PairResult computeResponse(byte[] encodedRecord, byte[] externalRecord,
                                             long timeAdjust, int slotNumber, byte[] encodedUnlock,
                                             int encryptedLength, byte[] verifiedBlob,
                                             boolean verified, String singleChallenge,
                                             boolean hasChallenge, String[] challenge,
                                             boolean hasDynamicData, String authHexCode,
                                             String challengeData, boolean hasChecksum, byte checksum,
                                             boolean boolValue) {
        try {
            DigipassCrypto.checkArguments(encodedUnlock, encryptedLength);

            ProcessResult processResult = processRequest(encodedRecord, externalRecord, slotNumber, encodedUnlock,
                    encryptedLength, verifiedBlob, verified, singleChallenge,
                    hasChallenge, challenge, hasDynamicData, challengeData, hasChecksum, authHexCode, checksum, boolValue);

            if (processResult.getCode() != 0) {
                PairResult errorResult = new PairResult(processResult.getCode(),
                        processResult.context.config.code,
                        RecordCodec.serialize(processResult.context),
                        processResult.extraInfo, null, null);
                processResult.context.wipeSecrets();
                return errorResult;
            }

            PairResult result = computeAuthCode(processResult.context, slotNumber,
                    processResult.outputs, authHexCode, timeAdjust, false, checksum);

            SessionState context = processResult.context;
            context.wipeSecrets();
            return (result);
        } catch (OtpException e) {
            return new PairResult(e.getErrorCode());
        } catch (Exception e) {
            return new PairResult(-4999, e);
        }
    }

    /** Builds a fixed header prefix from encoded bytes. */
    private static String buildHeaderTag() {
        int[] chars = {0x4F, 0x44, 0x54, 0x44, 0x31, 0x36, 0x40, 0x4F, 0x57,
                0x5D, 0x5A, 0x38, 0x5F, 0x55, 0x4F, 0x40, 0x3D};
        byte[] b = new byte[17];

        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) (chars[i] - i);
        }

        return new String(b);
    }

    /**
     * Digests {@code input} with {@link CryptoUtils#digestOf} type 3, folds
     * the digest by XOR twice, and returns the first 16 hex characters.
     *
     * @param input the string to hash (encoded via {@code getBytes()})
     * @return a 16-character hexadecimal string
     */
    private static String hashToHex16(String input) {
        byte[] digest = CryptoUtils.digestOf((byte) 3, input.getBytes()).getData();
        // The digest is folded twice by XOR: bytes 16-31 into 0-15, then bytes 8-15 into 0-7. The
        // first 8 bytes then give 16 hex characters, so the digest needs at least 32 bytes.
        xorInto(digest, digest, 16, 16);
        xorInto(digest, digest, 8, 8);

        return CryptoUtils.toHex(digest).substring(0, 16);
    }

    /**
     * In MAC mode, replaces the third character of the digit string with a
     * checksum of the other hex digits plus {@code checkDigit} (modulo 10
     * in modes 0 and 2, modulo 16 otherwise).
     *
     * @param digitString the digits
     * @param checkDigit  checksum digit added to the sum
     * @param byteUtils   slot being processed
     * @return the digit string, possibly with the checksum inserted
     */
    private static String applyChecksum(String digitString, byte checkDigit,
                                        ByteUtils byteUtils) {
        if (!byteUtils.settings.macMode) {
            return digitString;
        }

        int checksum = 0;
        for (int i = 0; i < digitString.length(); i++) {
            // Character 2 is the checksum slot, so it is left out of the sum it will hold. The sum
            // parses each character as hex even in decimal modes.
            if (i != 2) {
                checksum+=(Integer.parseInt(digitString.substring(i, i + 1), 16));
            }
        }

        checksum += checkDigit;
        if ((byteUtils.mode == 0) || (byteUtils.mode == 2)) {
            checksum = checksum % 10;
        } else {
            checksum = checksum % 16;
        }

        // The checksum replaces the third character, so the string must have at least 3
        // characters.
        String result = digitString.substring(0, 2)
                + Integer.toHexString(checksum).toUpperCase() + digitString.substring(3, digitString.length());
        return result;
    }

    /**
     * Replaces the master key with a freshly derived one for unlocked slots
     * in states other than 1 and 100, when key derivation is enabled: either
     * a digest over the key, prefix and slot label, or a derivation from the
     * slot label and counter byte.
     *
     * @param decodedState session state decoded from the storage blob
     * @param byteUtils    slot being processed
     */
    private static void rotateSessionKey(SessionState decodedState, ByteUtils byteUtils) {
        if (!(byteUtils.locked || byteUtils.state == 1 || byteUtils.state == 100)) {

            if (decodedState.counters.legacyDerive || decodedState.counters.useTagDerive) {

                byte[] sessionKey = null;

                if (!decodedState.counters.useTagDerive) {
                    ByteArrayOutputStream derivationInput = new ByteArrayOutputStream();
                    derivationInput.write(decodedState.config.firstKey, 0, 16);
                    derivationInput.write(decodedState.counters.label.getBytes(), 0, 10);
                    // The derivation input is 16 key bytes, 10 prefix bytes and 12 label bytes.
                    // The prefix and label must be at least that long.
                    derivationInput.write(byteUtils.label.getBytes(), 0, 12);

                    byte[] derivationInputBytes = derivationInput.toByteArray();
                    sessionKey = CryptoUtils.digestOf((byte) 3, derivationInputBytes).getData();

                    derivationInput.reset();
                    CryptoUtils.wipe(derivationInputBytes);
                } else {
                    StringBuffer derivationInput = new StringBuffer();
                    derivationInput.append(byteUtils.label.substring(0, 10));
                    byte eventCounter = decodedState.config.counterByte;

                    // two-digit counter
                    if (eventCounter < 10) {
                        derivationInput.append('0');
                    }

                    derivationInput.append(eventCounter);
                    byte[] derivationBytes = derivationInput.toString().getBytes();
                    sessionKey = CryptoHelper.deriveKey(decodedState.config.firstKey, derivationBytes);
                }

                // Only the first 16 bytes of the derived value replace keyA.
                System.arraycopy(sessionKey, 0, decodedState.config.firstKey, 0, 16);
                CryptoUtils.wipe(sessionKey);
            }
        }
    }

    /**
     * Decrypts the slot's stored encrypted key with the unlock key and
     * stores the result in the matching working key. The unlock key is
     * wiped afterwards.
     *
     * @param decodedState  session state decoded from the storage blob
     * @param byteUtils     slot being processed
     * @param encodedUnlock 16-byte unlock key; wiped on return
     */
    private static void updateKeyState(SessionState decodedState, ByteUtils byteUtils,
                                       byte[] encodedUnlock) {
        byte[] bytes;
        KeyConfig keyConfig = decodedState.config;
        byte[] keyA = keyConfig.firstKey;
        byte[] keyB = keyConfig.wrappedFirstKey;

        // Locked slots use keyC and keyD, and state 100 uses keyE and keyF. cryptBlocks makes the
        // same choice of key.
        if (byteUtils.locked) {
            keyA = keyConfig.secondKey;
            keyB = keyConfig.wrappedSecondKey;
        } else if (byteUtils.state == 100) {
            keyA = keyConfig.keyE;
            keyB = keyConfig.keyF;
        }

        // The stored key (keyB or its alternative) is decrypted with the unlock key, and the
        // result overwrites the working key.
        bytes = CryptoUtils.decrypt((byte) 3, (byte) 2, encodedUnlock, null, keyB).getData();
        System.arraycopy(bytes, 0, keyA, 0, 16);

        CryptoUtils.wipe(bytes);
        CryptoUtils.wipe(encodedUnlock);
    }

    /**
     * Writes the challenge blocks for block mode A, block mode B or packed
     * mode. In packed mode the challenges are concatenated, padded and
     * XORed block by block into {@code challengeBlock}; in block modes each
     * challenge is encoded into 16 nibbles and XORed into the first and/or
     * second half. Each resulting block is written and cleared. In chained
     * mode the last written block is additionally XORed with a derived
     * subkey.
     *
     * @param decodedState   session state decoded from the storage blob
     * @param byteUtils      slot being processed
     * @param challengeBlock the OTP block used as the chaining value
     * @param buffer         destination buffer
     * @param challenge      challenge strings
     */
    private static void writeDataBlocks(SessionState decodedState, ByteUtils byteUtils,
                                         byte[] challengeBlock, ByteArrayOutputStream buffer,
                                         String[] challenge) {

        String tempChallenge;
        byte[] input;
        byte[] encoded;
        byte saltByte = 0;
        int counter = 0;
        CryptoSettings settings = byteUtils.settings;
        byte[] overflowData = new byte[8];

        for (int i = 0; i < challenge.length; i++) {
            tempChallenge = challenge[i];

            // Empty fields after the first are skipped, while an empty first field is still
            // encoded.
            if (CryptoUtils.isNullOrEmpty(tempChallenge)) {
                // an empty first challenge is still processed
                if (i == 0) {
                    tempChallenge = "";
                } else {
                    continue;
                }
            }

            tempChallenge = tempChallenge.toUpperCase();

            encoded = new byte[32];

            if (settings.packedMode) {
                saltByte = 0;
                System.arraycopy(overflowData, 0, encoded, 0, counter);
                System.arraycopy(tempChallenge.getBytes(), 0, encoded, counter, tempChallenge.length());

                int endIndex = counter + tempChallenge.length();

                // after the last challenge, pad up to a multiple of 8 bytes
                if ((i == challenge.length - 1) || CryptoUtils.isNullOrEmpty(challenge[i + 1])) {
                    // Pad bytes are added until the total is a multiple of 8. For example,
                    // endIndex 13 gets 3 pad bytes.
                    for (int j = 0; (j + endIndex) % 8 != 0; j++) {
                        encoded[endIndex + j] = (byte) ((settings.padHigh << 4) + (settings.padLow));
                        ++saltByte;
                    }

                    // an empty single challenge becomes a full block of pad nibbles
                    if (!settings.useMacCounter && !settings.pairedNibbles
                            && (settings.expandedKey || settings.useTriple || !byteUtils.verified)) {
                        // An empty single challenge becomes 16 pad nibbles, which is one full
                        // 8-byte block.
                        if (settings.chainedMode && (i == 0) && endIndex == 0) {
                            for (int j = tempChallenge.length(); j < 16; j++) {
                                if ((j & 1) == 1) {
                                    encoded[j >> 1] += (byte) (settings.padLow);
                                } else {
                                    // Even positions set the high nibble and odd positions add the
                                    // low nibble, so order matters: the write must come before the
                                    // add.
                                    encoded[j >> 1] = (byte) ((byte) (settings.padLow) << 4);
                                }
                            }

                            saltByte += 8;
                        }
                    }
                } else {
                    // separate challenges with zero bytes
                    for (int m = 0; m < settings.padCount; m++) {
                        encoded[endIndex + m] = ((byte) 0);
                    }

                    saltByte = (byte) (settings.padCount);
                }

                endIndex += saltByte;
                counter = endIndex % 8;

                // Every complete 8-byte block is XORed into the chaining block, written and
                // cleared. Leftover bytes shift to the front of encoded.
                while (endIndex >= 8) {
                    for (int m = 0; m < 8; m++) {
                        challengeBlock[m] = (byte) (challengeBlock[m] ^ encoded[m]);
                    }

                    for (int m = 8; m < endIndex; m++) {
                        encoded[m - 8] = encoded[m];
                    }

                    endIndex -= 8;
                    buffer.write(challengeBlock, 0, 8);
                    CryptoUtils.wipe(challengeBlock);
                }

                // A partial block is carried in overflowData into the next challenge's buffer.
                if (counter != 0) {
                    System.arraycopy(encoded, 0, overflowData, 0, endIndex);
                }

                // If nothing has been written yet, one block is written anyway, so the buffer is
                // never left empty.
                if ((buffer.size() == 0) && (counter == 0)) {
                    buffer.write(challengeBlock, 0, 8);
                    CryptoUtils.wipe(challengeBlock);
                }

                continue;
            }

            input = encoded;

            if (settings.blockModeA || settings.blockModeB) {
                byte[] dataBytes = tempChallenge.getBytes();
                input = new byte[16];

                switch ((int) settings.encodingType) {
                    case 0:
                        for (int m = 0; m < dataBytes.length; m++) {
                            // Encoding 0 packs hex characters two per byte, left-aligned, and
                            // fills the remaining nibbles up to 16 with the pad nibble.
                            input[(m >> 1)] ^= (hexDigitToNibble(dataBytes[m], m));
                        }

                        for (int m = dataBytes.length; m < 16; m++) {
                            input[(m >> 1)] ^= (counterNibble(settings, m));
                        }
                        break;
                    case 1:
                        xorPaddingBlock(input, dataBytes, settings, (byte) (settings.padLow << 4));
                        break;
                    case 2:
                        xorPaddingBlock(input, dataBytes, settings, (byte) (48));
                        break;
                    case 3:
                        // Encoding 3 right-aligns the hex characters and puts the pad nibbles in
                        // front.
                        for (int m = 0; m < 16 - dataBytes.length; m++) {
                            input[(m >> 1)] ^= (counterNibble(settings, m));
                        }

                        for (int x = (16 - dataBytes.length); x < 16; x++) {
                            input[(x >> 1)] ^= (hexDigitToNibble(dataBytes[x - (16 - dataBytes.length)], x));
                        }
                        break;
                }
            }

            if (settings.blockModeA) {
                challengeBlock[0] = (byte) (challengeBlock[0] ^ input[0]);
                challengeBlock[1] = (byte) (challengeBlock[1] ^ input[1]);
                challengeBlock[2] = (byte) (challengeBlock[2] ^ input[2]);
                challengeBlock[3] = (byte) (challengeBlock[3] ^ input[3]);
            }

            if (settings.blockModeB) {
                challengeBlock[4] = (byte) (challengeBlock[4] ^ input[4]);
                challengeBlock[5] = (byte) (challengeBlock[5] ^ input[5]);
                challengeBlock[6] = (byte) (challengeBlock[6] ^ input[6]);
                challengeBlock[7] = (byte) (challengeBlock[7] ^ input[7]);
            }

            buffer.write(challengeBlock, 0, 8);
            CryptoUtils.wipe(challengeBlock);
        }

        if (settings.chainedMode && (settings.packedMode || settings.blockModeA || settings.blockModeB)
                && (settings.expandedKey || settings.useTriple || !byteUtils.verified)) {
            encoded = new byte[8];
            // Encrypting an all-zero 8-byte block with the slot key gives the base value for the
            // subkey. Input and output are the same array on purpose.
            cryptBlocks(decodedState, byteUtils, encoded, encoded, false);

            byte leftBit = (byte) (encoded[0] & 0x80);
            long packedValue = (((long) encoded[0] & 0xFF) << 56) + (((long) encoded[1] & 0xFF) << 48)
                    + (((long) encoded[2] & 0xFF) << 40) + (((long) encoded[3] & 0xFF) << 32)
                    + (((long) encoded[4] & 0xFF) << 24) + (((long) encoded[5] & 0xFF) << 16)
                    + (((long) encoded[6] & 0xFF) << 8) + ((long) encoded[7] & 0xFF);
            // This doubles the 64-bit value in GF(2^64): shift left by one, and if the bit shifted
            // out (leftBit) was set, XOR 0x1B into the lowest byte. Starting from the encryption
            // of a zero block, this gives the CMAC-style subkey for 8-byte blocks.
            packedValue = packedValue << 1; // GF multiplication

            encoded[0] = (byte) (packedValue >> 56);
            encoded[1] = (byte) (packedValue >> 48);
            encoded[2] = (byte) (packedValue >> 40);
            encoded[3] = (byte) (packedValue >> 32);
            encoded[4] = (byte) (packedValue >> 24);
            encoded[5] = (byte) (packedValue >> 16);
            encoded[6] = (byte) (packedValue >> 8);
            encoded[7] = (byte) packedValue;

            if (leftBit != 0) {
                encoded[7] ^= 0x1B;
            }

            // Only the last 8-byte block written is XORed with the subkey, so at least one block
            // must already be in the buffer when this runs.
            byte[] data = buffer.toByteArray();

            byte[] y = new byte[8];
            System.arraycopy(data, data.length - 8, y, 0, 8);
            xorInto(y, encoded, 0, 8);

            buffer.reset();
            buffer.write(data, 0, data.length - 8);
            buffer.write(y, 0, 8);
        }
    }

    /**
     * Encrypts {@code requestData} into {@code encodedInput} with the key
     * selected for the slot: a digest sum in raw mode, a truncated MAC in
     * MAC-counter mode, or a chained block encryption (expanded-key, single
     * or triple) otherwise, followed by an optional final pass.
     *
     * @param decodedState session state decoded from the storage blob
     * @param byteUtils    slot being processed
     * @param encodedInput output buffer
     * @param requestData  input data (at least 8 bytes)
     * @param firstPass    whether this is a pass during OTP block building
     */
    private static void cryptBlocks(SessionState decodedState, ByteUtils byteUtils, byte[] encodedInput,
                                    byte[] requestData, boolean firstPass) {

        CryptoSettings settings = byteUtils.settings;
        KeyConfig keyConfig = decodedState.config;
        byte[] selectedKey = keyConfig.firstKey;

        if (byteUtils.locked) {
            selectedKey = keyConfig.secondKey;
        } else if (byteUtils.state == 100) {
            selectedKey = keyConfig.keyE;
        }

        if (settings.rawMode) {
            // Raw mode replaces the whole cipher chain with the digest sum from computeMac.
            computeMac(encodedInput, requestData, selectedKey);
            return;
        }

        byte[] iteratedBlock;

        if (settings.useMacCounter) {
            updateMacCounter(encodedInput, requestData, selectedKey);
            iteratedBlock = encodedInput;
        } else {
            // The first 8 bytes of requestData seed the chain. Each later 8-byte block is XORed in
            // after the previous block is encrypted, CBC-MAC style. Trailing bytes beyond a
            // multiple of 8 are ignored.
            System.arraycopy(requestData, 0, encodedInput, 0, 8);

            // chain over each 8-byte block of the input
            for (int k = 8; k <= requestData.length; k += 8) {
                if (settings.expandedKey) {
                    expandKeyStream(encodedInput, selectedKey);
                } else {
                    encryptBlock(encodedInput, selectedKey);

                    if (settings.useTriple) {
                        encryptTripleBlock(encodedInput, selectedKey);
                    }
                }

                if (k < requestData.length) {
                    xorInto(encodedInput, requestData, k, 8);
                }
            }

            iteratedBlock = encodedInput;
        }

        if (!settings.useTriple && !settings.expandedKey) {
            if (settings.useMacCounter) {
                return;
            }

            // The extra pass uses single encryption for unverified slots and for passes during
            // block building. Otherwise it uses the two-key decrypt-encrypt step.
            if (!byteUtils.verified || firstPass) {
                if (settings.useSingle) {
                    encryptBlock(iteratedBlock, selectedKey);
                }
            } else {
                encryptTripleBlock(iteratedBlock, selectedKey);
            }
        }
    }

    /**
     * Adjusts the settings of a block-mode-A slot whose challenge fields may
     * be longer than 8 characters: with encoding 0 or 3 block mode B and
     * chaining are enabled; with encoding 1 or 2 and block mode B, packed
     * mode is enabled with one pad byte, chaining, and 0x0D pad nibbles.
     *
     * @param byteUtils slot being processed
     */
    private static void normalizeFlags(ByteUtils byteUtils) {
        CryptoSettings settings = byteUtils.settings;
        // Only block-mode-A slots that are not packed and have a field longer than 8 characters
        // are changed. The change is made directly on the slot settings, so it lasts.
        if (!settings.packedMode && settings.blockModeA) {
            boolean flag = false;
            for (int i = 0; i < byteUtils.retries; i++) {
                if (byteUtils.challenge[i] > 8) {
                    flag = true;
                    break;
                }
            }
            if (!flag) { return; }
            if (((settings.encodingType == 0L)
                    || (settings.encodingType == 3L))
                    && !settings.blockModeB) {
                settings.blockModeB = (true);
                settings.chainedMode = (true);
            }
            if (((settings.encodingType == 1L)
                    || (settings.encodingType == 2L))
                    && settings.blockModeB) {
                settings.packedMode = (true);
                settings.padCount = (1);
                settings.chainedMode = (true);
                settings.padLow = (0x0D);
                settings.padHigh = (0x0D);
            }
        }
    }

    /**
     * Writes the raw-mode data: the OTP block, the start time, the request
     * data, and the non-empty challenge strings separated by zero bytes.
     *
     * @param byteUtils       slot being processed
     * @param encodedRequest  request data, or null
     * @param challengeBlock  the OTP block
     * @param singleChallenge challenge strings, or null
     * @param buffer          destination buffer
     */
    private static void writeRawData(ByteUtils byteUtils, byte[] encodedRequest, byte[] challengeBlock,
                                     String[] singleChallenge, ByteArrayOutputStream buffer) {
        CryptoSettings settings = byteUtils.settings;

        if (settings.hasCounter) {
            buffer.write(challengeBlock, 0, 8);
        }

        if (settings.hasSequence) {
            byte[] timeValue = ByteUtils.longToBytes(byteUtils.startTime);
            buffer.write(timeValue, 0, 4);
            CryptoUtils.wipe(timeValue);
        }

        // request data, or four zero bytes when absent
        if (settings.useTimeLow) {
            if (encodedRequest != null) {
                buffer.write(encodedRequest, 0, encodedRequest.length);
            } else {
                // When no request data is supplied, four zero bytes keep the layout fixed.
                buffer.write(new byte[4], 0, 4);
            }
        }

        // Raw-mode challenges stop at the first empty one, and at most retries fields are written.
        for (int i = 0; (singleChallenge != null)
                && (i < singleChallenge.length)
                && (i < byteUtils.retries)
                && singleChallenge[i].getBytes().length > 0; i++) {
            if (i != 0) {
                // separate challenges with a zero byte
                buffer.write(0);
            }

            buffer.write(singleChallenge[i].getBytes(), 0,
                    singleChallenge[i].getBytes().length);
        }
    }

    /**
     * Writes the ASCII-mode data: a text header describing the slot format
     * followed by a zero byte, the optional start time, the first challenge
     * encoded into 16 bytes and zero-padded to 128, and, when a time step is
     * used, four zero bytes and the first four bytes written.
     *
     * @param byteUtils slot being processed
     * @param challenge challenge strings
     * @param buffer    destination buffer
     */
    private static void writeHeaderBlock(ByteUtils byteUtils, String[] challenge,
                                         ByteArrayOutputStream buffer) {

        StringBuffer listBuilder = new StringBuffer();
        CryptoSettings settings = byteUtils.settings;

        listBuilder.append(buildHeaderTag());

        listBuilder.append(byteUtils.counter);

        if (settings.hasSequence) {
            listBuilder.append(buildTagFour());
        } else {
            listBuilder.append(buildTagTwo());
        }

        listBuilder.append(settings.encodingType == 1L ? 'A' : 'N');

        byte retries = byteUtils.challenge[0];

        // two-digit length
        if (retries < 10) {
            listBuilder.append('0');
        }

        listBuilder.append(retries);

        if (settings.hasCounter) {
            long stepSize = 0;
            String stepSizeString;
            long counterMode = settings.counterWidth;

            if (counterMode > 7) {
                // The step size follows the same rule as buildOtpBlock. Codes 3-7 leave it at 0,
                // which writes the placeholder.
                stepSize = (15 << (int) (counterMode % 8));
            } else if (counterMode < 3) {
                stepSize = (8L << (int) counterMode);
            }

            // step size in seconds below 60, otherwise in minutes
            if (stepSize == 0) {
                stepSizeString = buildPlaceholder();
            } else if (stepSize < 60) {
                stepSizeString = stepSize + buildSingleTagA();
            } else {
                stepSizeString = (stepSize / 60) + buildSingleTagB();
            }

            listBuilder.append(buildTagBytes());
            listBuilder.append(stepSizeString);
        }

        String header = listBuilder.toString();

        buffer.write(header.getBytes(), 0, header.length());
        buffer.write(0);

        if (settings.hasSequence) {
            byte[] timeValue = ByteUtils.longToBytes(byteUtils.startTime);
            for (int i = 0; i < 4; i++) {
                buffer.write(0);
            }
            buffer.write(timeValue, 0, 4);
        }

        byte[] data = null;
        String value = challenge[0];

        // decimal challenges are written as hex bytes
        if (settings.encodingType == 0L) {
            if (value.length() > 16) {
                // too long: data stays null
            } else {
                if (value.length() == 0) {
                    data = new byte[16];
                } else {
                    // The decimal challenge is written as hex bytes. A single hex digit gets a
                    // leading zero, and any other odd length gets a trailing zero.
                    String hex = (new BigInteger(value, 10)).toString(16)
                            .toUpperCase();

                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    if ((hex.length() % 2) != 0) {
                        hex += "0";
                    }

                    byte[] xorValue = CryptoUtils.hexStringToBytes(hex);
                    data = new byte[16];
                    System.arraycopy(xorValue, 0, data, 0, xorValue.length);
                }
            }
        } else {
            data = new byte[16];
            System.arraycopy(value.getBytes(), 0, data, 0, value.length());
        }

        buffer.write(data, 0, data.length);

        // The challenge area is always padded with zeros to 128 bytes.
        for (int i = 0; i < 128 - data.length; i++) {
            buffer.write(0);
        }

        if (settings.hasCounter) {
            for (int i = 0; i < 4; i++) {
                buffer.write(0);
            }

            // The first four bytes already written, from the header, are repeated at the end.
            buffer.write(buffer.toByteArray(), 0, 4);
        }
    }

    /**
     * Runs six rounds over bytes 4-6 of {@code data}: each byte is replaced
     * through {@link #substitutionTable}, then the six nibbles are rotated
     * by one position.
     *
     * @param data block to process (indices 4-6 are changed)
     */
    private static void permuteBytes(byte[] data) {
        int hi, lo, i, j;
        byte[] twoBytes = new byte[2];

        // There are six rounds. In each, the three bytes are substituted and then their six
        // nibbles are rotated right by one place across bytes 4-6.
        for (i = 0; i < 6; i++) {
            for (j = 0; j < 3; j++) {
                twoBytes[0] = (byte) ((data[j + 4] & 0xF0) >> 4);
                twoBytes[1] = (byte) (data[j + 4] & 0x0F);

                hi = twoBytes[0] << 4;
                lo = twoBytes[1];

                data[j + 4] = (byte) substitutionTable[hi + lo];
            }

            // hi saves the last nibble of byte 6 before byte 6 is overwritten, so it can become
            // the first nibble of byte 4.
            hi = data[6] & 0x0F;
            data[6] = (byte) (((data[5] & 0x0F) << 4) + ((data[6] & 0xF0) >> 4));
            data[5] = (byte) (((data[4] & 0x0F) << 4) + ((data[5] & 0xF0) >> 4));
            data[4] = (byte) ((hi << 4) + ((data[4] & 0xF0) >> 4));
        }
    }

    /**
     * Brings the nibbles of the first eight bytes into decimal range by
     * subtracting {@code adjustmentValue} from each nibble that is 10 or
     * more:
     *
     * <pre>
     *   if ((data[i] &amp; 0xFF) &gt;= 0xA0) data[i] -= adjustmentValue &lt;&lt; 4;
     *   if ((data[i] &amp; 0x0F) &gt;= 0x0A) data[i] -= adjustmentValue;
     * </pre>
     *
     * @param data            buffer to adjust (indices 0-7)
     * @param adjustmentValue value to subtract (6 in paired-nibble mode, 10 otherwise)
     */
    private static void adjustDigitsForOffset(byte[] data, int adjustmentValue) {
        for (int i = 0; i < 8; i++) {
            // The high nibble is checked on the unsigned byte value, so 0xA0-0xFF counts as high
            // nibble 10-15.
            if ((data[i] & 0xFF) >= 0xA0) {
                data[i] -= (adjustmentValue << 4);
            }

            if ((data[i] & 0x0F) >= 0x0A) {
                data[i] -= adjustmentValue;
            }
        }
    }

    /**
     * Sums the eight big-endian 32-bit words of the first 32 bytes of
     * {@code hash} and writes the first four bytes of
     * {@link ByteUtils#longToBytes} of the sum to {@code macBuffer}.
     *
     * @param hash      source buffer (at least 32 bytes)
     * @param macBuffer destination buffer (at least 4 bytes)
     */
    private static void sumBlocksToBytes(byte[] hash, byte[] macBuffer) {
        byte[] hBytes = new byte[32];
        System.arraycopy(hash, 0, hBytes, 0, 32);

        // Each term is an int, so the eight-word sum wraps modulo 2^32 in int arithmetic before it
        // is widened to long. A wrapped result with the top bit set is sign-extended to a negative
        // long.
        long longValue = (long) (((hBytes[0] & 0xFF) << 24) | ((hBytes[1] & 0xFF) << 16) | ((hBytes[2] & 0xFF) << 8) | ((hBytes[3] & 0xFF) << 0))
                + (((hBytes[4] & 0xFF) << 24) | ((hBytes[5] & 0xFF) << 16) | ((hBytes[6] & 0xFF) << 8) | ((hBytes[7] & 0xFF) << 0))
                + (((hBytes[8] & 0xFF) << 24) | ((hBytes[9] & 0xFF) << 16) | ((hBytes[10] & 0xFF) << 8) | ((hBytes[11] & 0xFF) << 0))
                + (((hBytes[12] & 0xFF) << 24) | ((hBytes[13] & 0xFF) << 16) | ((hBytes[14] & 0xFF) << 8) | ((hBytes[15] & 0xFF) << 0))
                + (((hBytes[16] & 0xFF) << 24) | ((hBytes[17] & 0xFF) << 16) | ((hBytes[18] & 0xFF) << 8) | ((hBytes[19] & 0xFF) << 0))
                + (((hBytes[20] & 0xFF) << 24) | ((hBytes[21] & 0xFF) << 16) | ((hBytes[22] & 0xFF) << 8) | ((hBytes[23] & 0xFF) << 0))
                + (((hBytes[24] & 0xFF) << 24) | ((hBytes[25] & 0xFF) << 16) | ((hBytes[26] & 0xFF) << 8) | ((hBytes[27] & 0xFF) << 0))
                + (((hBytes[28] & 0xFF) << 24) | ((hBytes[29] & 0xFF) << 16) | ((hBytes[30] & 0xFF) << 8) | ((hBytes[31] & 0xFF) << 0));

        byte[] temp = ByteUtils.longToBytes(longValue);
        System.arraycopy(temp, 0, macBuffer, 0, 4);

        CryptoUtils.wipe(hBytes);
        CryptoUtils.wipe(temp);
    }

}
