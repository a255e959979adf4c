/*
 * Splits a raw template string into operand segments and builds a Template from them.
 * ELEMENT_PATTERN finds each run of consecutive "%%X" codes, and each run's start opens a segment
 * that reaches the next run's start or the string end. Each segment goes through Operand.parse,
 * and the first operand's group code becomes the whole template's group code.
 */
package format.element;

import app.charset.CharsetUtil;
import format.error.CodecException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ElementParser {
    private static final Pattern ELEMENT_PATTERN = Pattern.compile("(%%[N|R|G|B|K|L|C|D|S|I|A])+");

    /**
     * Empty input, or input with no code run at all, produces no segments and ends in error -4841.
     */
    static Template parseElements(String rawText, int socketType) throws CodecException {
        if (! CharsetUtil.isEmpty(rawText)) {
            Matcher matcher = ELEMENT_PATTERN.matcher(rawText);
            List<Integer> list = new LinkedList();
            while (matcher.find()) {
                list.add(Integer.valueOf(matcher.start()));
            }
            List<Operand> elements = splitElements(rawText, socketType, list);
            if (!elements.isEmpty()) {
                return new Template(elements, elements.get(0).getGroupCode(), socketType);
            }
        }
        throw new CodecException(-4841);
    }

    private static List<Operand> splitElements(String str, int socketType, List<Integer> indexList) throws CodecException {
        int size = indexList.size();
        List<Operand> elements = new LinkedList();
        // Example: "%%N%%KABC%%NDEF" gives starts 0 and 9, so the segments are "%%N%%KABC" and
        // "%%NDEF".
        for (int i = 0; i < size; i++) {
            String text;
            if (i == size - 1) {
                text = str.substring(indexList.get(i).intValue());
            } else {
                text = str.substring(indexList.get(i).intValue(), indexList.get(i + 1).intValue());
            }
            elements.add(Operand.parse(text, socketType));
        }
        return elements;
    }

    static Matcher elementMatcher(String str) {
        return ELEMENT_PATTERN.matcher(str);
    }
}
