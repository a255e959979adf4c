/*
 * Button-like frame holding a text view and a progress spinner, inflated into itself. showProgress
 * shows the spinner and disables this view; hideProgress hides it and enables the view again. Text
 * and look come from XML attributes at construction.
 */
package com.db.pbc.phototan.db.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.ProgressButtonBinding;

public class ProgressButton extends FrameLayout {
    private ProgressButtonBinding binding;

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.borderlessButtonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ProgressButtonBinding.inflate(LayoutInflater.from(context), this);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);

            try {
                // Index 1 is a color state list resource for the text and index 2 its size in raw
                // pixels. Index 0 is the text, 4 the spinner edge in pixels, and 3 a color
                // multiplied into the spinner drawable.
                binding.tvProgress.setTextColor(ContextCompat.getColorStateList(context, typedArray.getResourceId(1, 0)));
                binding.tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(2, 0));
                setText(typedArray.getString(0));
                setSpinnerSize(typedArray.getDimensionPixelSize(4, 0));
                binding.progress.getIndeterminateDrawable().setColorFilter(typedArray.getColor(3, 0), PorterDuff.Mode.MULTIPLY);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setSpinnerSize(float size) {
        ViewGroup.LayoutParams layoutParams = binding.progress.getLayoutParams();
        // Width and height share one value, so the spinner stays square. The float is cut to whole
        // pixels, and the params are changed in place before the first layout.
        layoutParams.width = layoutParams.height = (int) size;
    }

    public void hideProgress() {
        binding.progress.setVisibility(GONE);
        setEnabled(true);
    }

    public void showProgress() {
        binding.progress.setVisibility(VISIBLE);
        // setEnabled on a layout leaves its children's enabled state as it is, so only this frame
        // is disabled while the spinner shows.
        setEnabled(false);
    }

    public void setText(int textResource) {
        setText(getResources().getString(textResource));
    }

    public void setText(String text) {
        binding.tvProgress.setText(text);
    }
}
