package com.db.pbc.phototan.db.activities.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.transaction.TransactionFragment;
import com.db.pbc.phototan.db.views.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The codes scanned from home, made by the bank's server stand-in for an activation it knows. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private LocalBank bank;
    private String serial;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
        serial = bank.activate();
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    /** The scan screen that home's scan button opens. */
    private ScanActivity scanFromHome() throws Exception {
        Screen.home(null).findViewById(R.id.inc_scan_button).performClick();
        return Screen.started(ScanActivity.class);
    }

    @Test
    public void transactionCodeShowsItsFieldsAndTan() throws Exception {
        ScanActivity scan = scanFromHome();
        // the code as the camera hands it on
        scan.onCodeCaptured(bank.server.transactionCode(serial, "Überweisung&Empfänger=Max Müller&Betrag=100,00 EUR"));
        Screen.await(() -> scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof TransactionFragment);
        assertTrue(Screen.text(scan), Screen.text(scan).matches(
                "(?s).*\nTAN\n[0-9]{8}\n.*\nÜberweisung\nEmpfänger\nMax Müller\nBetrag\n100,00 EUR\n.*"));
    }

    @Test
    public void deactivationCodeRemovesTheActivationOnceConfirmed() throws Exception {
        scanFromHome().onCodeCaptured(bank.server.deactivationCode(serial));
        Screen.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(DeviceRepositoryProvider.create().getSerials().contains(serial));

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.started(HomeActivity.class);
        assertFalse(DeviceRepositoryProvider.create().getSerials().contains(serial));
    }
}
