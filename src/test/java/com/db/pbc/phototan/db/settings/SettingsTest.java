package com.db.pbc.phototan.db.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.settings.SettingsActivity;
import com.db.pbc.phototan.db.security.SecuritySettingsFragment;
import com.db.pbc.phototan.db.tokenlist.TokenListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity activity;

    @Before
    public void openSettings() throws Exception {
        ActivatedApp.activate(ActivatedApp.PIN);
        activity = Robolectric.setupActivity(SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDeviceInformationAndOpensSecurityAndActivations() {
        assertEquals(Build.VERSION.RELEASE, value(R.id.device_info_os_version));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, value(R.id.device_info_model));
        assertEquals("3.2.0", value(R.id.device_info_app_version));

        assertTrue(activity.findViewById(R.id.sb_activations).isShown());

        activity.findViewById(R.id.sb_security_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SecuritySettingsFragment);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sb_activations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof TokenListFragment);
    }

    @Test
    public void notificationsSwitchAsksThenOpensTheSystemPageOrReverts() {
        CompoundButton notifications = activity.findViewById(R.id.switch_notifications);
        assertTrue(notifications.isChecked());

        notifications.performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertFalse(notifications.isChecked());
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
    }

    private String value(int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.device_info_item_value)).getText().toString();
    }

    private Button dialogButton(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
