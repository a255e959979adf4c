package sdk.digipass.vasco.com.dpappsframework.satellite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.crypto.CryptoUtils;

import org.junit.Test;

public class MessageContentExtractorTest {

    @Test
    public void hexQrCodeIsClassifiedAsDtfsAndSplitIntoParts() {
        String text = "<QRCode><DTF1>first</DTF1><DTF2>second</DTF2></QRCode>";
        MessageContentExtractor.MessageContent content =
                MessageContentExtractor.parseMessage(CryptoUtils.toHex(text.getBytes()));

        assertEquals(MessageContentExtractor.MessageContent.TYPE_XML_DTFS, content.getType());
        assertArrayEquals(new String[]{"first", "second"}, content.getParts());
    }

    @Test
    public void secureChannelDeactivationGivesItsSerialAndClearPayload() {
        // Type 2, serial ABC1234567 (tag 1), clear payload 0003 (tag 3).
        String message = "02" + "01000A" + CryptoUtils.toHex("ABC1234567".getBytes()) + "030002" + "0003";
        MessageContentExtractor.MessageContent content = MessageContentExtractor.parseMessage(message);

        assertEquals(MessageContentExtractor.MessageContent.TYPE_SC_DEACTIVATION, content.getType());
        assertEquals("ABC1234567", content.getPayload());
        assertEquals("0003", MessageContentExtractor.extractPayload(null, message));

        // A serial that is not three letters and seven digits is refused.
        String badSerial = "02" + "01000A" + CryptoUtils.toHex("AB12345678".getBytes()) + "030002" + "0003";
        assertEquals(MessageContentExtractor.MessageContent.TYPE_UNKNOWN,
                MessageContentExtractor.parseMessage(badSerial).getType());
        assertNull(MessageContentExtractor.extractPayload(null, badSerial));
    }
}
