/*
 * Implements the fingerprint gate interface with runtime permission checks. isAvailable reports
 * whether CAMERA is granted, and isEnrolled whether READ_PHONE_STATE is granted.
 * startAuthentication asks the system for READ_PHONE_STATE and cancelAuthentication asks for
 * CAMERA, each only when it is not yet granted. Both requests use the same request code.
 */
package com.db.pbc.phototan.db.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.db.pbc.phototan.db.factory.fingerprint.FingerprintGateFactory;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker implements FingerprintGateFactory.FingerprintGate {

    /**
     * Request code passed to requestPermissions and returned to the activity's permission result
     * callback, identical for both requests.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    public boolean isAvailable(Activity activity) {
        boolean result = isPermissionGranted(activity, CAMERA);
        return result;
    }

    @Override
    public void startAuthentication(Activity activity) {

        int readPh = ContextCompat.checkSelfPermission(activity, READ_PHONE_STATE);


        List<String> permissionsNeeded = new ArrayList<>();

        if (readPh != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(READ_PHONE_STATE);

        // The list holds at most one permission. When it is empty, no request is made and no
        // result callback follows.
        if (!permissionsNeeded.isEmpty()){
             ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public boolean isEnrolled(Activity activity) {
        return isPermissionGranted(activity, READ_PHONE_STATE);
    }

    @Override
    public void cancelAuthentication(Activity activity) {
        int cameraPerm = ContextCompat.checkSelfPermission(activity, CAMERA);
        List<String> permissionsNeeded = new ArrayList<>();
        if (cameraPerm != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(CAMERA);
        if (!permissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    private boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
