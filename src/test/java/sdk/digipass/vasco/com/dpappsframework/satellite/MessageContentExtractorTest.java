package sdk.digipass.vasco.com.dpappsframework.satellite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
}
