package com.db.pbc.phototan.db.core.transaction;

import static org.junit.Assert.assertEquals;

import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.network.LocalBank;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record's mode chooses how a transaction code's text is laid out, as the generator renders it. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRendererFactoryTest {

    @Test
    public void recordModeChoosesTheLayout() throws Exception {
        LocalBank bank = new LocalBank("3.0.0", 8);
        try {
            String serial = bank.activate();
            // mode 2, one value: the title alone
            assertEquals("title=Login", rows(bank, serial, "Login"));
            // mode 1, a first field and free text: both in the title
            assertEquals("title=Hinweis\nBitte bestätigen", rows(bank, serial, "Hinweis&Bitte bestätigen"));
            // mode 0, key=value pairs: the title, then a row each
            assertEquals("title=Überweisung|Betrag=1,00 EUR|Empfänger=Max Müller",
                    rows(bank, serial, "Überweisung&Betrag=1,00 EUR&Empfänger=Max Müller"));
        } finally {
            bank.stop();
        }
    }

    private static String rows(LocalBank bank, String serial, String text) throws Exception {
        ApprovalPayload payload = new DigipassOtpGenerator().generateDefault(
                SessionFactory.create().openSession(bank.server.transactionCode(serial, text)));
        return payload.getValues().stream().map(row -> row.getKey().getText() + "=" + row.getValue().getText())
                .collect(Collectors.joining("|"));
    }
}
