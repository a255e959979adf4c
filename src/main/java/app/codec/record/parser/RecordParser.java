/*
 * Decodes hex-encoded version strings and records into Version and Record objects, reporting
 * failures as CodecException with a numeric code. parseRecord validates the string and splits a
 * three-byte header into bit fields. It then takes an optional length-prefixed raw payload,
 * unpacks the rest with CharsetUtil.unpackBase40, and splits that text on '&' and '=' into
 * operands parsed with the header's level as type id. Codes raised inside the try blocks pass
 * through unchanged, and other exceptions are wrapped with code -4800.
 */
package app.codec.record.parser;

import format.error.CodecException;
import format.element.Operand;
import format.element.OperandPair;
import format.element.Template;
import app.charset.CodecRegistry;
import app.charset.CharsetUtil;

public class RecordParser {
    /**
     * Accepts exactly four hex digits: the first byte must be 00 and the second 1–99, so "0010"
     * gives major 0, minor 16. Empty input raises -4842, non-hex -4843, wrong length or range
     * -4841.
     */
    public static Version parseVersion(String rawInput) throws CodecException {
        Version version = new Version();
        if (CharsetUtil.isEmpty(rawInput)) {
            throw new CodecException(-4842);
        }
        if (rawInput.length() != 4) {
            throw new CodecException(-4841);
        }
        if (!CharsetUtil.isHex(rawInput)) {
            throw new CodecException(-4843);
        }
        
        try {
            int major = Integer.parseInt(rawInput.substring(0, 2), 16);
            if (major != 0) {
                throw new CodecException(-4841);
            }
            version.setMajor(major);
            int minor = Integer.parseInt(rawInput.substring(2, 4), 16);
            if (minor <= 0 || minor > 99) {
                throw new CodecException(-4841);
            }
            version.setMinor(minor);
            
            return version;
        } catch (CodecException e) {
            throw e;
        } catch (NumberFormatException invalid_rec_version) {
            throw new CodecException(-4841);
        } catch (StringIndexOutOfBoundsException iobe) {
            throw new CodecException(-4841);
        } catch (Throwable t) {
            throw new CodecException(-4800, t);
        }
    }

    /**
     * Checks run outer to inner: empty input raises -4842, non-hex -4843, odd length -4844 and
     * fewer than six characters -4845.
     */
    public static Record parseRecord(String s) throws CodecException {
        int typeID = 0;
        int skip_length = 0;
        OperandPair[] operand_pair_list = null;
        Record record_data = new Record();
        Operand base_operand;
        try {
            if (!CharsetUtil.isEmpty(s)) {
                if (CharsetUtil.isHex(s)) {
                    if (s.length() % 2 == 0) {
                        if (s.length() >= 6) {
                            // The first six hex digits form a 24-bit header; e.g. 4B9DAC gives
                            // type 1, subtype 1, repeat 4, high nibble 9, low bits 1, flags A, C
                            // and E set, B and D clear, extended set and level index 0.
                            int v0 = Integer.parseInt(s.substring(0, 6), 16);
                            int v1 = v0 >> 16;
                            record_data.setTypeBits((v1 & 192) >> 6);
                            record_data.setSubtypeBits((byte) ((v1 & 56) >> 3));
                            record_data.setRepeatCount((byte) ((v1 & 7) + 1));
                            // v still carries the first byte above bit 8, but masks 240 and 3 pick
                            // bits from the second byte only.
                            int v = v0 >> 8;
                            record_data.setHiNibble((byte) ((v & 240) >> 4));
                            record_data.setLoBits((byte) (v & 3));
                            record_data.setFlagA((byte) ((v0 & 128) >> 7) == 1);
                            record_data.setFlagB((byte) ((v0 & 64) >> 6) == 1);
                            record_data.setFlagC((byte) ((v0 & 32) >> 5) == 1);
                            record_data.setFlagD((byte) ((v0 & 16) >> 4) == 1);
                            record_data.setFlagE((byte) ((v0 & 8) >> 3) == 1);
                            record_data.setExtended((byte) ((v0 & 4) >> 2) == 1);
                            record_data.setLevel(CodecRegistry.getId((byte) (v0 & 3)));
                            String stringAfterBytes = s.substring(6);
                            if (record_data.isExtended()) {
                                if (stringAfterBytes.length() >= 2) {
                                    int extended_data_length_hex = Integer.parseInt(stringAfterBytes.substring(0, 2), 16);
                                    // Two hex digits per byte plus the two-digit prefix: a prefix
                                    // of 03 skips 8 characters and takes 6 payload digits. A
                                    // payload shorter than declared makes substring throw, which
                                    // surfaces as -4800.
                                    skip_length = extended_data_length_hex * 2;
                                    skip_length += 2;
                                    byte[] extended_data = CharsetUtil.fromHex(stringAfterBytes.substring(2, skip_length));
                                    record_data.setRawBytes(extended_data);
                                } else {
                                    throw new CodecException(-4841);
                                }
                            }
                            // The level id serves as type id for every operand below except the
                            // fallback.
                            typeID = record_data.getLevel();

                            String decodedString = CharsetUtil.unpackBase40(stringAfterBytes.substring(skip_length));
                            // Trailing whitespace is stripped before splitting.
                            decodedString = decodedString.replaceAll("\\s+$", "");
                            record_data.setText(decodedString);
                            String[] k_separated_parts = CharsetUtil.splitString(decodedString, "&");

                            // Mode 2: the whole text is one value, a Template when it holds
                            // several elements, otherwise a single Operand.
                            if (k_separated_parts.length == 1) {
                                record_data.setMode(2);
                                String single_value = k_separated_parts[0];
                                if (Template.hasMultipleElements(single_value)) {
                                    Template nested_record = Template.parse(single_value, typeID);
                                    record_data.setNestedRecord(nested_record);
                                } else {
                                    base_operand = Operand.parse(single_value, typeID);
                                    record_data.setPrimaryValue(base_operand);
                                }
                            } else if (k_separated_parts.length > 1) {
                                base_operand = Operand.parse(k_separated_parts[0], typeID);
                                record_data.setFirstField(base_operand);

                                // Text after the first '&', used to test for '=' and, in mode 1,
                                // as the fallback text.
                                String decoded_content_after_first = decodedString.substring(decodedString.indexOf('&') + 1);
                                // One '=' anywhere in the remainder selects mode 0 for every
                                // remaining part.
                                if (decoded_content_after_first.indexOf("=") != -1) {
                                    int pairs_count = k_separated_parts.length - 1;
                                    operand_pair_list = new OperandPair[pairs_count];
                                    record_data.setMode(0);
                                    int i = 1;
                                    while (i < k_separated_parts.length) {
                                        String current_operand_part = k_separated_parts[i];
                                        String[] kv_pair_parts = CharsetUtil.splitString(current_operand_part, "=");
                                        // A part that splits into nothing leaves a null slot; a
                                        // part that does not split into exactly two pieces gets a
                                        // fresh empty value Operand.
                                        if (kv_pair_parts.length != 0) {
                                            OperandPair temp_pair = null;
                                            Operand key_operand = Operand.parse(kv_pair_parts[0], typeID);
                                            Operand value_operand = new Operand();
                                            if (kv_pair_parts.length == 2) {
                                                value_operand = Operand.parse(kv_pair_parts[1], typeID);
                                            }
                                            temp_pair = new OperandPair(key_operand, value_operand);
                                            operand_pair_list[(i - 1)] = temp_pair;
                                        }
                                        i++;
                                    }
                                    record_data.setExtraPairs(operand_pair_list);
                                } else {
                                    // Mode 1: the remainder, with any further '&', is parsed as
                                    // one Operand under the registry's default id; for text a&b&c
                                    // the fallback is parsed from b&c.
                                    record_data.setMode(1);
                                    int default_type_id = CodecRegistry.getDefaultId();
                                    Operand fallback_operand = Operand.parse(decoded_content_after_first, default_type_id);
                                    record_data.setFallbackField(fallback_operand);
                                }
                            }

                            return record_data;
                        } else {
                            throw new CodecException(-4845);
                        }
                    }
                    throw new CodecException(-4844);
                }
                throw new CodecException(-4843);
            }
            throw new CodecException(-4842);
        }
        catch (CodecException ce) {
            throw ce;
        }
        catch (Exception e) {
            throw new CodecException(-4800, e);
        }
    }
    
}
