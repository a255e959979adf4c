package com.db.pbc.phototan.db.views.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.ViewDeviceInfoItemBinding;

/**
 * One line of the device information in the settings: a description, given as android:text in
 * the layout, and the value set by the screen.
 */
public class DeviceInfoItem extends FrameLayout {
    private final ViewDeviceInfoItemBinding binding;

    public DeviceInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ViewDeviceInfoItemBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviceInfoItem);

        try {
            binding.deviceInfoItemDescription.setText(
                    typedArray.getString(R.styleable.DeviceInfoItem_android_text));
        } finally {
            typedArray.recycle();
        }
    }

    public void setValue(String value) {
        binding.deviceInfoItemValue.setText(value);
    }
}
