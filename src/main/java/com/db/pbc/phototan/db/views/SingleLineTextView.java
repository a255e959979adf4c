package com.db.pbc.phototan.db.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that keeps its text on one line and ends a text that does not fit with an ellipsis.
 */
public class SingleLineTextView extends AppCompatTextView {

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
