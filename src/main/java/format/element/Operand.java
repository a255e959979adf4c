package format.element;

import app.charset.CodecRegistry;
import format.error.CodecException;

public class Operand implements OperandPair.Encodable {
    private char typeCode;
    private char groupCode;
    private boolean flagS;
    private boolean flagI;
    private boolean flagA;

    private String source;
    private String encoded;
    private int mode;

    public Operand() throws CodecException {
        this("", ' ');
    }

    public Operand(String src, char type) throws CodecException {
        this(src, false, false, false, type, ' ');
    }

    public Operand(String src, boolean flagS, boolean flagI, boolean flagA, char typeCode, char groupCode) throws CodecException {
        this(src, flagS, flagI, flagA, typeCode, groupCode, CodecRegistry.getDefaultId());
    }

    public Operand(String src, boolean flagS, boolean flagI, boolean flagA, char typeCode, char groupCode, int socketMode) throws CodecException {
        this.flagS = flagS;
        this.flagI = flagI;
        this.flagA = flagA;
        setTypeCode(typeCode);
        setGroupCode(groupCode);
        this.source = src;
        this.encoded = CodecRegistry.getCodec(socketMode).encode(src);
        this.mode = socketMode;
    }

    /**
     * Any char other than blank, B, G, K or R throws -4840 and leaves the field unchanged.
     */
    private void setTypeCode(char typeCode) throws CodecException {
        if (typeCode == ' ' || typeCode == 'B' || typeCode == 'G' || typeCode == 'K' || typeCode == 'R') {
            this.typeCode = typeCode;
            return;
        }
        throw new CodecException(-4840);
    }

    private void appendFlags(StringBuffer buffer) {
        if (this.flagS) {
            buffer.append("%%S");
        }
        if (this.flagI) {
            buffer.append("%%I");
        }
        if (this.flagA) {
            buffer.append("%%A");
        }
        if (this.typeCode == 'B' || this.typeCode == 'G' || this.typeCode == 'K' || this.typeCode == 'R') {
            buffer.append("%%").append(this.typeCode);
        }
    }

    private void setGroupCode(char groupCode) throws CodecException {
        if (groupCode == ' ' || groupCode == 'L' || groupCode == 'C' || groupCode == 'D') {
            this.groupCode = groupCode;
            return;
        }
        throw new CodecException(-4839);
    }

    /**
     * Input may hold only digits, uppercase letters, space, '=', '&' and '%', otherwise -4841 is
     * thrown; null is handled as empty.
     */
    public static Operand parse(String rawEncoded, int socketMode) throws CodecException {
        if (rawEncoded == null) {
            rawEncoded = "";
        }
        boolean isLegalPlaceholder = true;
        for (int i = 0; i < rawEncoded.length(); i++) {
            if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".indexOf(rawEncoded.charAt(i)) == -1) {
                isLegalPlaceholder = false;
                break;
            }
        }
        if (! isLegalPlaceholder) {
            throw new CodecException(-4841);
        }
        // Starts from a default operand, so absent codes keep blanks and false flags, and for a
        // repeated type or group code the last one wins.
        Operand element = new Operand();
        // Leading "%%X" codes set the flags, the type code or the group code.
        while (true) {
            int index = rawEncoded.indexOf("%%");
            if (index == -1) {
                break;
            }
            // A "%%" anywhere but the start, or a bare "%%" with no code letter, is rejected;
            // "AB%%N" fails here.
            if (index != 0 || rawEncoded.length() < 3) {
                throw new CodecException(-4841);
            }
            char c = rawEncoded.charAt(2);
            switch (c) {
                case 'I':
                    element.flagI = true;
                    break;
                case 'S':
                    element.flagS = true;
                    break;
                case 'A':
                    element.flagA = true;
                    break;
                case 'N':
                    break;
                case 'B':
                case 'G':
                case 'K':
                case 'R':
                    // setTypeCode cannot throw for these letters, but the catch keeps parse
                    // reporting only -4841.
                    try {
                        element.setTypeCode(c);
                    } catch (CodecException e) {
                        throw new CodecException(-4841);
                    }
                    break;
                case 'C':
                case 'D':
                case 'L':
                    try {
                        element.setGroupCode(c);
                    } catch (CodecException e) {
                        throw new CodecException(-4841);
                    }
                    break;
                default:
                    throw new CodecException(-4841);
            }
            rawEncoded = rawEncoded.substring(3);
        }
        // Example: "%%N%%KABC" loses "%%N" and then "%%K", leaving encoded "ABC" with type K;
        // source is decoded from "ABC" by the codec for socketMode.
        element.encoded = rawEncoded;
        element.mode = socketMode;
        element.source = CodecRegistry.getCodec(socketMode).decode(rawEncoded);
        return element;
    }

    /**
     * Returns the decoded source, not the encoded text.
     */
    public String encode() {
        return this.source;
    }

    /**
     * Emits "%%N" when S is unset, so parse can read the flags back. No group code is written
     * here, because Template.toString writes it once in front.
     */
    final String toFullString() {
        StringBuffer buffer = new StringBuffer();
        if (! this.flagS) {
            buffer.append("%%N");
        }
        appendFlags(buffer);
        buffer.append(this.encoded);
        return buffer.toString();
    }

    public char getTypeCode() {
        return this.typeCode;
    }

    public char getGroupCode() {
        return this.groupCode;
    }

    public boolean isFlagS() {
        return this.flagS;
    }

    public boolean isFlagA() {
        return this.flagA;
    }

    public boolean isFlagI() {
        return this.flagI;
    }

    /**
     * Unlike toFullString, this adds the group code after the flags and omits "%%N".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendFlags(buffer);
        char c = this.groupCode;
        if (c == 'C' || c == 'D' || c == 'L') {
            buffer.append("%%").append(this.groupCode);
        }
        buffer.append(this.encoded);
        return buffer.toString();
    }
}
