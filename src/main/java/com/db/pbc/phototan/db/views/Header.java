/*
 * Header bar with a text and one left button, inflated into itself. XML attributes set the first
 * text and button visibility, and the setters change them later. Giving the left button a listener
 * also shows it.
 */
package com.db.pbc.phototan.db.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.ViewHeaderBinding;

import dispatch.callbacks.view.listeners.ViewListeners;

public class Header extends ConstraintLayout {
    private ViewHeaderBinding binding;

    public Header(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBinding(context, attrs, defStyleAttr);
    }

    private void initBinding(Context context, AttributeSet attrs, int defStyleAttr) {
        binding = ViewHeaderBinding.inflate(LayoutInflater.from(context), this, true);
        // Must run after inflation, because the attribute values are written into the bound views.
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (null != attrs) {
            // With no attributes nothing is applied. Index 1 is read as the header text, which is
            // null when absent, and index 0 as button visibility. That defaults to false, which
            // hides the button as GONE. Recycling in finally releases the array even if a setter
            // throws.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Header, defStyleAttr, 0);

            try {
                setHeaderText(typedArray.getString(1));
                setButtonsVisible(typedArray.getBoolean(0, false));
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setButtonsVisible(boolean visible) {
        binding.btLeft.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeaderText(String text) {
        binding.tvHeaderText.setText(text);
    }

    public void setHeaderTextResource(int textRes) {
        binding.tvHeaderText.setText(textRes);
    }

    public void setLeftButtonListener(OnClickListener onClickListener) {
        ViewListeners.setOnClickListener(binding.btLeft, onClickListener);
        binding.btLeft.setVisibility(VISIBLE);
    }
}
