package app.charset;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Character table that only adds the horizontal ellipsis.
 */
public final class ExtraSymbolTable extends CodecTable {

    /**
     * Holds a single entry, so any code other than 0x84 is unmapped in this table.
     */
    @Override
    protected final Map<Byte, String> createMap() {
        Map<Byte, String> symbolMap = new HashMap<Byte, String>();

        try {

            // In CryptoConfig, 0x84 is Gamma, so the same code means a different character here.
            symbolMap.put((byte) 0x84, CharsetUtil.toUtf8String((byte) 0xE2, (byte) 0x80, (byte) 0xA6)); // U+2026 HORIZONTAL ELLIPSIS (horizontal ellipsis; triple dot punctuation)

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, an empty map is returned.
            e.printStackTrace();
        }

        return symbolMap;
    }

}
