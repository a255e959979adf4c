package com.db.pbc.phototan.db.activities.apptoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.error.codes.ErrorApp2AppFailed;
import com.db.pbc.phototan.db.error.codes.ErrorAppNotActivated;
import com.db.pbc.phototan.db.error.codes.ErrorBase;
import com.db.pbc.phototan.db.error.codes.ErrorGeneral;
import com.db.pbc.phototan.db.error.codes.ErrorImageUnreadable;
import com.db.pbc.phototan.db.error.codes.ErrorWrongMessageType;
import com.db.pbc.phototan.db.error.codes.ErrorWrongUser;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.request.AppToAppRequest;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.crypto.CryptoUtils;
import otp.api.ActivationData;

/** Another app asks the app to confirm a transaction, as it would send the request. */
@RunWith(RobolectricTestRunner.class)
public class AppToAppMainActivityTest {

    /** A transfer (RecordParserTest's record), as the transaction's payload. */
    private static final byte[] TRANSFER = CryptoUtils.hexStringToBytes(
            "40000AF9F4BDBB5BD85A6CBF28EFC69EBD8FA54E5D5BDEF9E8470DAA60E76805C4");

    private Activity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a new process: no PIN entered yet
        PinLogoutTimer.getInstance().revokeAuthorisation();
    }

    private static String transaction(int type, String serial, byte[] payload) {
        return ActivationData.message(type, serial, "31415926", payload, ActivationData.BLOCK);
    }

    private static Intent request(String secureMessage) {
        Uri.Builder uri = Uri.parse("com.db.pbc.phototan.db://app2app?x-success=other://ok&x-error=other://error")
                .buildUpon();
        if (secureMessage != null) {
            uri.appendQueryParameter("secure_message", secureMessage);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    /** Starts the activity the system finds for the request, for a result, and enters the PIN. */
    private void startAndEnterPin(Intent request) throws Exception {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(AppToAppMainActivity.class.getName(), found.activityInfo.name);
        ActivityController<AppToAppMainActivity> controller = Robolectric.buildActivity(AppToAppMainActivity.class, request);
        activity = controller.get();
        shadowOf(activity).setCallingPackage("other.app");
        controller.setup();
        idleUntil(() -> shown(R.id.et_pin));
        ((EditText) activity.findViewById(R.id.et_pin)).setText(ActivatedApp.PIN);
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void approvedTransactionIsAnsweredWithItsSignature() throws Exception {
        ActivatedApp.activate(ActivatedApp.PIN);
        startAndEnterPin(request(transaction(3, ActivatedApp.serial(0), TRANSFER)));
        idleUntil(() -> shown(R.id.bt_approve));

        activity.findViewById(R.id.bt_approve).performClick();
        idleUntil(activity::isFinishing);

        Intent answer = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.db.pbc.phototan.db.RESULT", answer.getAction());
        String signature = answer.getStringExtra("signature");
        assertTrue(signature, signature.matches("[0-9]{8}"));
        assertEquals("other://ok?signature=" + signature, answer.getDataString());
    }

    @Test
    public void requestWithoutTransactionIsAnsweredWithItsError() throws Exception {
        ActivatedApp.activate(ActivatedApp.PIN);
        startAndEnterPin(request(null));
        idleUntil(() -> shown(R.id.tv_error_info));

        activity.onBackPressed();
        idleUntil(activity::isFinishing);

        Intent answer = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("000", answer.getStringExtra("errorCode"));
        assertEquals(activity.getString(R.string.error_info_app2app_fail), answer.getStringExtra("errorMessage"));
        assertEquals("other", answer.getData().getScheme());
        assertEquals("000", answer.getData().getQueryParameter("errorCode"));
    }

    private static ErrorBase check(String secureMessage) {
        AppToAppRequest request = new AppToAppRequest(request(secureMessage));
        request.validate();
        if (request.isAllOk()) {
            request.processTransaction();
        }
        return request.getError();
    }

    @Test
    public void eachFailedCheckGivesItsError() throws Exception {
        String serial = ActivatedApp.serial(0);
        ActivationProvider.create(RuntimeEnvironment.getApplication()).activate();
        assertEquals(ErrorAppNotActivated.class, check(transaction(3, serial, TRANSFER)).getClass());

        ActivatedApp.activate(ActivatedApp.PIN);
        assertEquals(ErrorApp2AppFailed.class, check(null).getClass());
        assertEquals(ErrorImageUnreadable.class, check("not a colour code").getClass());
        assertEquals(ErrorWrongMessageType.class, check(transaction(1, serial, TRANSFER)).getClass());
        assertEquals(ErrorWrongUser.class, check(transaction(3, ActivatedApp.serial(1), TRANSFER)).getClass());
        assertEquals(ErrorGeneral.class, check(transaction(3, serial, new byte[] {1})).getClass());
        assertNull(check(transaction(3, serial, TRANSFER)));
    }
}
