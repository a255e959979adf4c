package app.codec.record.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import format.element.OperandPair;

public class RecordParserTest {

    /** Header 40000A (flag E, codec 2), then "%%SUEBERWEISUNG&EMPF=M%DCLLER&%%GBETRAG=100" in base 40. */
    private static final String RECORD =
            "40000AF9F4BDBB5BD85A6CBF28EFC69EBD8FA54E5D5BDEF9E8470DAA60E76805C4";

    @Test
    public void parsesTransactionRecordIntoFields() throws Exception {
        Record record = RecordParser.parseRecord(RECORD);

        assertTrue(record.isFlagE());
        assertEquals(2, record.getLevel());
        assertEquals(0, record.getMode());
        assertEquals("UEBERWEISUNG", record.getFirstField().encode());
        assertTrue(record.getFirstField().isFlagS());
        OperandPair[] pairs = record.getExtraPairs();
        assertEquals(2, pairs.length);
        assertEquals("EMPF", pairs[0].getFirst().encode());
        assertEquals("M\u00dcLLER", pairs[0].getSecond().encode());
        assertEquals('G', pairs[1].getFirst().getTypeCode());
        assertEquals("BETRAG", pairs[1].getFirst().encode());
        assertEquals("100", pairs[1].getSecond().encode());
    }
}
