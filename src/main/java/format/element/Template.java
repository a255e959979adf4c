/*
 * An ordered list of operands that share one group code, built by ElementParser from a raw string
 * or directly from operands. The constructor copies each operand into a new one, re-encoded with
 * the given group code and socket mode. encode() joins the sources. toString() writes the group
 * code once, followed by each operand's full code prefix and encoded text.
 */
package format.element;

import app.charset.CharsetUtil;
import format.error.CodecException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class Template implements OperandPair.Encodable {
    private static final List<Character> GROUP_CODES = Arrays.asList('L', 'C', 'D');
    private final List<Operand> elements = new ArrayList();

    /**
     * A null or empty list throws -4864, and an operand whose source CharsetUtil finds empty
     * throws -4865. Only the new copies are stored, never the caller's operands.
     */
    public Template(List<Operand> elements, char groupCode, int socketMode) throws CodecException {
        if (elements == null || elements.isEmpty()) {
            throw new CodecException(-4864);
        }
        for (Operand element : elements) {
            if (! CharsetUtil.isEmpty(element.encode())) {
                this.elements.add(new Operand(element.encode(), element.isFlagS(), element.isFlagI(), element.isFlagA(), element.getTypeCode(), groupCode, socketMode));
            } else {
                throw new CodecException(-4865);
            }
        }
    }

    /**
     * True only when at least two separate code runs appear; "%%N%%KABC" counts as a single run.
     */
    public static boolean hasMultipleElements(String src) {
        Matcher matcher = ElementParser.elementMatcher(src);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count > 1;
    }

    public static Template parse(String src, int socketMode) throws CodecException {
        return ElementParser.parseElements(src, socketMode);
    }

    public String encode() {
        StringBuilder builder = new StringBuilder();
        Iterator<Operand> iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().encode());
        }
        return builder.toString();
    }

    /**
     * Every element carries the same group code, so the first one stands for all of them; the
     * constructor ensures a first element exists.
     */
    public char getGroupCode() {
        return this.elements.get(0).getGroupCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        char groupCode = getGroupCode();
        if (GROUP_CODES.contains(Character.valueOf(groupCode))) {
            builder.append("%%").append(groupCode);
        }
        Iterator<Operand> iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toFullString());
        }
        return builder.toString();
    }
}
