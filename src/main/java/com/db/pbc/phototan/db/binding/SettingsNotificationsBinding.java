package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * Binds the notifications row included in fragment_settings (settings_notifications.xml).
 */
public final class SettingsNotificationsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SwitchCompat switchNotifications;

    private SettingsNotificationsBinding(@NonNull LinearLayout rootView,
            @NonNull SwitchCompat switchNotifications) {
        this.rootView = rootView;
        this.switchNotifications = switchNotifications;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsNotificationsBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.switch_notifications;
            SwitchCompat switchNotifications = rootView.findViewById(id);
            if (switchNotifications == null) {
                break missingId;
            }

            return new SettingsNotificationsBinding((LinearLayout) rootView, switchNotifications);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
