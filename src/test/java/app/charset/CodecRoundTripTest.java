package app.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import format.error.CodecException;

public class CodecRoundTripTest {

    @Test
    public void encodesAndDecodesText() throws Exception {
        Codec latin = CodecRegistry.getCodec(2);
        Codec cyrillic = CodecRegistry.getCodec(3);

        assertEquals("Gr\u00fc\u00dfe 5\u20ac", latin.decode(latin.encode("Gr\u00fc\u00dfe 5\u20ac")));
        // Greek letters come from the Greek table, Cyrillic ones from ISO-8859-5.
        assertEquals("\u03b1\u0416", cyrillic.decode(cyrillic.encode("\u03b1\u0416")));
    }

    @Test
    public void rejectsTextNoTableHolds() {
        assertThrows(CodecException.class, () -> CodecRegistry.getCodec(2).encode("\u4e2d"));
    }
}
