/*
 * Binds one view_device_info_item row: a ConstraintLayout root with a description text view and a
 * value text view. Only the three-argument inflate exists, so callers always choose the parent and
 * whether to attach. bind checks device_info_item_description before device_info_item_value and
 * constructs the binding only when both are present.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in view_device_info_item.xml.
 */
public final class ViewDeviceInfoItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView deviceInfoItemDescription;

    @NonNull
    public final TextView deviceInfoItemValue;

    private ViewDeviceInfoItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView deviceInfoItemDescription, @NonNull TextView deviceInfoItemValue) {
        this.rootView = rootView;
        this.deviceInfoItemDescription = deviceInfoItemDescription;
        this.deviceInfoItemValue = deviceInfoItemValue;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDeviceInfoItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent sets layout params for the row root; with attachToParent false, the caller
        // adds the root itself.
        View root = inflater.inflate(R.layout.view_device_info_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the layout root whether or not it was attached.
        return bind(root);
    }

    @NonNull
    public static ViewDeviceInfoItemBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.device_info_item_description;
            TextView deviceInfoItemDescription = rootView.findViewById(id);
            // If the description is missing, the value is never looked up, and the error names
            // device_info_item_description.
            if (deviceInfoItemDescription == null) {
                break missingId;
            }

            id = R.id.device_info_item_value;
            TextView deviceInfoItemValue = rootView.findViewById(id);
            if (deviceInfoItemValue == null) {
                break missingId;
            }

            // Both text views exist; the cast requires a ConstraintLayout root.
            return new ViewDeviceInfoItemBinding((ConstraintLayout) rootView,
                    deviceInfoItemDescription, deviceInfoItemValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
