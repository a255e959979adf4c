package com.db.pbc.phototan.db.activities.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIWrapper;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.newactivation.ActivationFlow;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.transaction.TransactionFragment;
import com.db.pbc.phototan.db.views.dialog.ConfirmDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The scan screen that home's scan button opens, its camera allowed. */
    private ScanActivity scanFromHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screen.home(null).findViewById(R.id.inc_scan_button).performClick();
        return Screen.started(ScanActivity.class);
    }

    @Test
    public void transactionCodeShowsItsFieldsAndTan() throws Exception {
        ScanActivity scan = scanFromHome();
        QRCodeScannerSDKJNIWrapper.showCode(bank.server.transactionCode(serial,
                "Überweisung&Empfänger=Max Müller&Betrag=100,00 EUR"));
        Screen.await(() -> scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof TransactionFragment);
        assertTrue(Screen.text(scan), Screen.text(scan).matches(
                "(?s).*\nTAN\n[0-9]{8}\n.*\nÜberweisung\nEmpfänger\nMax Müller\nBetrag\n100,00 EUR\n.*"));
    }

    @Test
    public void deactivationCodeRemovesTheActivationOnceConfirmed() throws Exception {
        scanFromHome();
        QRCodeScannerSDKJNIWrapper.showCode(bank.server.deactivationCode(serial));
        Screen.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(DeviceRepositoryProvider.create().getSerials().contains(serial));

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.started(HomeActivity.class);
        assertFalse(DeviceRepositoryProvider.create().getSerials().contains(serial));
    }

    @Test
    public void activationCodeLeadsToASecondActivation() throws Exception {
        ScanActivity scan = scanFromHome();
        QRCodeScannerSDKJNIWrapper.showCode(bank.server.issueLetter(LocalBank.ACCOUNT, Duration.ofDays(1)));
        Screen.await(() -> scan.getSupportFragmentManager().findFragmentByTag("START_ACTIVATION_DIALOG") != null);

        DialogFragment dialog = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("START_ACTIVATION_DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NewActivationActivity activation = Screen.started(NewActivationActivity.class);
        assertEquals(ActivationFlow.SECOND_ACTIVATION_SCANNED, activation.getIntent().getSerializableExtra("ACTIVATION_FLOW"));
        // the device code of the scanned letter, for the login that follows
        assertNotNull(ActivationStorageManager.getInstance().getDeviceCode());
    }
}
