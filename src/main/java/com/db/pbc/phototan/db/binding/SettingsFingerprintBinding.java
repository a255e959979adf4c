package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * Binds the fingerprint row included in fragment_security_settings (settings_fingerprint.xml).
 */
public final class SettingsFingerprintBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SwitchCompat switchFingerprint;

    private SettingsFingerprintBinding(@NonNull LinearLayout rootView,
            @NonNull SwitchCompat switchFingerprint) {
        this.rootView = rootView;
        this.switchFingerprint = switchFingerprint;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFingerprintBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.switch_fingerprint;
            SwitchCompat switchFingerprint = rootView.findViewById(id);
            if (switchFingerprint == null) {
                break missingId;
            }

            return new SettingsFingerprintBinding((LinearLayout) rootView, switchFingerprint);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
