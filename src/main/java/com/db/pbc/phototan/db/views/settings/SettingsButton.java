package com.db.pbc.phototan.db.views.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A row of the settings screens that opens another screen; its label is the button text.
 */
public class SettingsButton extends AppCompatButton {

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
