package com.db.pbc.phototan.db.activities.newactivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIWrapper;
import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.activation.success.ActivationSuccessFragment;
import com.db.pbc.phototan.db.activation.ui.ActivateDialogFragment;
import com.db.pbc.phototan.db.activation.ui.login.LoginFragment;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.onboarding.OnboardingActivity;
import com.db.pbc.phototan.db.activities.scan.ScanActivity;
import com.db.pbc.phototan.db.error.login.ActivationFirstCodeErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginInvalidErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesBackendErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesSettingsErrorInfo;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.notification.PushNotificationDialog;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.push.activation.PushActivationFragment;
import com.db.pbc.phototan.db.scan.ScanFragment;
import com.db.pbc.phototan.db.ui.activation.setpin.SetPinFragment;
import com.db.pbc.phototan.db.ui.error.popup.LoginNoInternetDialog;
import com.db.pbc.phototan.db.ui.error.popup.ThrowableErrorDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * The activation's steps as NewActivationActivity joins them, against the bank's server
 * stand-in (one device per account here); letters are scanned through the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationStepsTest {
    private static final String PIN = "480213";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalBank bank;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        bank = new LocalBank("3.0.0", 1);
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    @Test
    public void welcomeThenPinIsStoredAndTheScanFollows() throws Exception {
        toScan();
        assertEquals("Step 2/5", subtitle());
        assertEquals(PIN, new PinStorage().getStoredPin());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loader_fragment_tag"));
    }

    @Test
    public void scannedLetterGivesTheDeviceCodeForTheLogin() throws Exception {
        toScan();
        scan(letter(LocalBank.ACCOUNT));
        assertEquals("Step 3/5", subtitle());
        assertTrue(ActivationStorageManager.getInstance().getDeviceCode().matches("[0-9A-F]{8}"));
    }

    @Test
    public void loginActivatesTheDeviceAndPushActivationFollows() throws Exception {
        toPushActivation();
        assertEquals("Step 4/5", subtitle());
        assertEquals(1, DeviceRepositoryProvider.create().getSerials().size());
    }

    @Test
    public void allowedPushIsRegisteredThenSuccessLeadsToOnboarding() throws Exception {
        toPushActivation();
        click(R.id.bt_push_activation_allow);
        confirm(dialog(step(), PushNotificationDialog.class));
        untilStep(ActivationSuccessFragment.class);
        assertEquals("Step 5/5", subtitle());
        until(() -> new PushPreferences(app).isPushRegistered());
        click(R.id.bt_activation_success_done);
        started(OnboardingActivity.class);
    }

    @Test
    public void letterScannedAtHomeStartsASecondActivationThatEndsAtHome() throws Exception {
        ActivatedApp.activate(PIN);
        activity = launch(new Intent(app, ScanActivity.class));
        QRCodeScannerSDKJNIWrapper.showCode(letter(LocalBank.ACCOUNT));
        confirm(dialog(activity, ActivateDialogFragment.class));
        launch(started(NewActivationActivity.class));
        untilStep(LoginFragment.class);
        assertEquals("Step 2/2", subtitle());
        login("100", "1234567", "00", LocalBank.ONLINE_PIN);
        started(HomeActivity.class);
        assertEquals(2, DeviceRepositoryProvider.create().getSerials().size());
    }

    @Test
    public void secondActivationFromSettingsKeepsTheScanAfterAWrongLogin() throws Exception {
        ActivatedApp.activate(PIN);
        launch(NewActivationActivity.createIntent(app, ActivationFlow.SECOND_ACTIVATION));
        untilStep(ScanFragment.class);
        assertEquals("Step 1/2", subtitle());
        scan(letter(LocalBank.ACCOUNT));
        assertEquals("Step 2/2", subtitle());
        login("100", "1234567", "00", "11111");
        TextInputLayout onlinePin = activity.findViewById(R.id.til_online_pin);
        until(() -> onlinePin.getError() != null);
        login("100", "1234567", "00", LocalBank.ONLINE_PIN);
        started(HomeActivity.class);
    }

    @Test
    public void pinMustBeRepeatedLongAndNotSimple() throws Exception {
        launch(NewActivationActivity.createIntent(app, ActivationFlow.SET_PIN_ONLY));
        untilStep(SetPinFragment.class);
        type(R.id.et_enter_pin, PIN);
        type(R.id.et_repeat_pin, "480214");
        click(R.id.bt_set_pin);
        assertEquals(activity.getString(R.string.set_pin_error_not_identical), error(R.id.til_repeat_pin));
        assertTrue(step() instanceof SetPinFragment);
        assertFalse(new PinStorage().hasPin());

        type(R.id.et_repeat_pin, "48021");
        assertFalse(activity.findViewById(R.id.bt_set_pin).isEnabled());
        type(R.id.et_enter_pin, "123456");
        type(R.id.et_repeat_pin, "123456");
        assertEquals(activity.getString(R.string.set_pin_error_simple), error(R.id.til_enter_pin));
        assertFalse(activity.findViewById(R.id.bt_set_pin).isEnabled());
    }

    @Test
    public void loginFieldsMoveOnAtTheirLengthsAndNeedAConnection() throws Exception {
        launch(NewActivationActivity.createIntent(app, ActivationFlow.SECOND_ACTIVATION_SCANNED));
        untilStep(LoginFragment.class);
        until(() -> focused() == R.id.et_branch);
        type(R.id.et_branch, "100");
        assertEquals(R.id.et_account, focused());
        type(R.id.et_account, "1234567");
        assertEquals(R.id.et_subaccount, focused());
        type(R.id.et_subaccount, "00");
        assertEquals(R.id.et_online_pin, focused());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login("100", "1234567", "00", LocalBank.ONLINE_PIN);
        dialog(step(), LoginNoInternetDialog.class);
    }

    @Test
    public void codeThatIsNoLetterAndLoginWithoutLetterAreRefused() throws Exception {
        String serial = bank.activate();
        launch(NewActivationActivity.createIntent(app, ActivationFlow.SECOND_ACTIVATION));
        untilStep(ScanFragment.class);
        QRCodeScannerSDKJNIWrapper.showCode(bank.server.transactionCode(serial, "Überweisung&Betrag=1,00 EUR"));
        assertTrue(refusal(ThrowableErrorDialog.class) instanceof ActivationFirstCodeErrorInfo);

        // the letter is for another account than the one that logs in
        scan(letter("200765432100"));
        login("300", "5550123", "00", "97531");
        assertTrue(refusal(ThrowableErrorDialog.class) instanceof LoginInvalidErrorInfo);
        untilStep(ScanFragment.class);
        assertThrows(DPAPPSFrameworkException.class, () -> ActivationStorageManager.getInstance().getDeviceCode());
    }

    @Test
    public void deviceLimitIsKeptByTheBankAndAtTheScan() throws Exception {
        bank.activate();
        launch(NewActivationActivity.createIntent(app, ActivationFlow.SECOND_ACTIVATION));
        untilStep(ScanFragment.class);
        scan(letter(LocalBank.ACCOUNT));
        login("100", "1234567", "00", LocalBank.ONLINE_PIN);
        assertTrue(refusal(ThrowableErrorDialog.class) instanceof LoginTooManyDevicesBackendErrorInfo);

        untilStep(ScanFragment.class);
        ActivatedApp.activateWithoutPin(7);
        QRCodeScannerSDKJNIWrapper.showCode(letter("200765432100"));
        assertTrue(refusal(ThrowableErrorDialog.class) instanceof LoginTooManyDevicesSettingsErrorInfo);
    }

    private String letter(String account) {
        return bank.server.issueLetter(account, Duration.ofDays(1));
    }

    private void toScan() throws Exception {
        launch(NewActivationActivity.createIntent(app, ActivationFlow.FULL_FLOW));
        click(R.id.bt_start);
        untilStep(SetPinFragment.class);
        type(R.id.et_enter_pin, PIN);
        type(R.id.et_repeat_pin, PIN);
        click(R.id.bt_set_pin);
        untilStep(ScanFragment.class);
    }

    private void toPushActivation() throws Exception {
        toScan();
        scan(letter(LocalBank.ACCOUNT));
        login("100", "1234567", "00", LocalBank.ONLINE_PIN);
        untilStep(PushActivationFragment.class);
    }

    /** Puts the letter before the camera; the scan's success popup then leads to the login. */
    private void scan(String letter) throws Exception {
        QRCodeScannerSDKJNIWrapper.showCode(letter);
        untilStep(LoginFragment.class);
    }

    private void login(String branch, String account, String subaccount, String onlinePin) throws Exception {
        type(R.id.et_branch, branch);
        type(R.id.et_account, account);
        type(R.id.et_subaccount, subaccount);
        type(R.id.et_online_pin, onlinePin);
        click(R.id.bt_login);
    }

    /** The error the step's dialog shows, after the dialog is confirmed. */
    private Object refusal(Class<? extends DialogFragment> type) throws Exception {
        DialogFragment dialog = dialog(step(), type);
        Object error = dialog.requireArguments().getSerializable(ThrowableErrorDialog.ARG_THROWABLE);
        confirm(dialog);
        return error;
    }

    private FragmentActivity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    private Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(type.getName());
        });
        return next[0];
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void untilStep(Class<? extends Fragment> type) throws Exception {
        until(() -> type.isInstance(step()) && step().isResumed());
    }

    private String subtitle() {
        return ((TextView) step().requireView().findViewById(R.id.tv_activation_step)).getText().toString();
    }

    private <T extends DialogFragment> T dialog(Object host, Class<T> type) throws Exception {
        FragmentManager manager = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager()
                : ((FragmentActivity) host).getSupportFragmentManager();
        Object[] found = new Object[1];
        until(() -> {
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private void confirm(DialogFragment dialog) throws Exception {
        dialog.requireDialog().findViewById(android.R.id.button1).performClick();
        until(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    /** As a user does: taps the field, then types. */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int focused() {
        return step().requireView().findFocus() == null ? 0 : step().requireView().findFocus().getId();
    }

    private CharSequence error(int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    private static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
