/*
 * Input field for a fixed-length PIN that draws one rounded box per position instead of the typed
 * characters. A box is filled in one color once a character exists at its position and in another
 * while empty. The constructor reads sizes and colors from styled attributes and caps input with a
 * length filter that setPinLength later rewrites. Selection, copy and paste, suggestions, long
 * press, editor actions and the back key are suppressed. Touch or gaining focus only brings up the
 * keyboard.
 */
package com.db.pbc.phototan.db.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.utils.UiUtils;

import dispatch.callbacks.view.listeners.ViewListeners;

import java.util.Arrays;

public class PinEditText extends AppCompatEditText {
    /**
     * Reused paints and rects keep onDraw from allocating. singlePinRect is the box inset by
     * pinOutlineSize on every side.
     */
    private final Paint pinPaint = new Paint();
    private final Paint emptyPinPaint = new Paint();
    private final Paint pinOutlinePaint = new Paint();
    private final RectF singlePinRect = new RectF();
    private final RectF pinOutlineRect = new RectF();
    private int pinLength;
    private int pinSize;
    private int pinCornersSize;
    private int pinSpaceSize;
    private int pinOutlineSize;

    public PinEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cursor, background and selection are turned off because onDraw paints only the boxes and
        // never the text.
        setCursorVisible(false);
        setBackgroundDrawable(null);
        setLines(1);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setLongClickable(false);
        setTextIsSelectable(false);
        pinPaint.setAntiAlias(true);
        pinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        emptyPinPaint.setAntiAlias(true);
        emptyPinPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pinOutlinePaint.setAntiAlias(true);
        pinOutlinePaint.setStyle(Paint.Style.STROKE);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinEditText, defStyleAttr, 0);

        try {
            // Length is fixed at six here, not read from attributes, and the filter added next
            // holds input to the same six.
            pinLength = 6;
            setPinMaxLength(6);
            // Sizes default to 0 px when absent. Colors default to opaque black for filled boxes
            // and opaque white for empty boxes and the outline.
            pinSize = typedArray.getDimensionPixelSize(5, 0);
            pinCornersSize = typedArray.getDimensionPixelSize(1, 0);
            pinSpaceSize = typedArray.getDimensionPixelSize(6, 0);
            pinOutlineSize = typedArray.getDimensionPixelSize(4, 0);
            pinPaint.setColor(typedArray.getColor(0, 0xFF000000));
            emptyPinPaint.setColor(typedArray.getColor(2, 0xFFFFFFFF));
            pinOutlinePaint.setColor(typedArray.getColor(3, 0xFFFFFFFF));
            // The stroke width is set only here. setPinOutlineSize changes the inset used in
            // onDraw but not this width.
            pinOutlinePaint.setStrokeWidth(pinOutlineSize);
        } finally {
            typedArray.recycle();
        }

        // The keyboard request is posted so that it runs after the focus change has finished.
        ViewListeners.setOnFocusChangeListener(this, this::handleFocusChange);
        setOnLongClickListener(view -> true);
        // Returning true consumes every editor action, Done included, so the default handling
        // never runs.
        setOnEditorActionListener((view, actionId, event) -> true);
        // Disables the copy/paste selection menu
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    /**
     * Only gaining focus opens the keyboard; losing focus does nothing here.
     */
    private void showKeyboard(boolean focus) {
        if (focus) {
            UiUtils.showKeyboard(this);
        }
    }

    private void handleFocusChange(View view, boolean focus) {
        post(() -> showKeyboard(focus));
    }

    // Appends a length filter to the filters already set
    private void setPinMaxLength(int maxLength) {
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);
        setFilters(filters);
    }

    public int getEmptyPinColor() {
        return emptyPinPaint.getColor();
    }

    public int getPinColor() {
        return pinPaint.getColor();
    }

    public int getPinCornersSize() {
        return pinCornersSize;
    }

    public int getPinLength() {
        return pinLength;
    }

    public int getPinOutlineColor() {
        return pinOutlinePaint.getColor();
    }

    public int getPinOutlineSize() {
        return pinOutlineSize;
    }

    public int getPinSize() {
        return pinSize;
    }

    public int getPinSpaceSize() {
        return pinSpaceSize;
    }

    /**
     * Reports suggestions and selection as off, in line with the empty selection menu set in the
     * constructor.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public boolean isTextSelectable() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The row of pins is centered horizontally within the padding
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        // For example, pinSize 40, pinSpaceSize 8 and pinLength 6 give viewSize 6*40 + 5*8 = 280.
        // With 300 px of width left, leftOffset is (300 - 280) / 2 = 10.
        int viewSize = pinSize * pinLength + pinSpaceSize * (pinLength - 1);
        int leftOffset = (width - viewSize) / 2;
        int effectiveHeight = getPaddingTop();

        for (int i = 0; i < pinLength; ++i) {
            pinOutlineRect.top = effectiveHeight;
            pinOutlineRect.left = leftOffset;
            pinOutlineRect.bottom = pinSize + effectiveHeight;
            pinOutlineRect.right = leftOffset + pinSize;
            singlePinRect.top = effectiveHeight + pinOutlineSize;
            singlePinRect.left = leftOffset + pinOutlineSize;
            singlePinRect.right = leftOffset + pinSize - pinOutlineSize;
            singlePinRect.bottom = pinSize + effectiveHeight - pinOutlineSize;
            RectF pinRect = singlePinRect;
            float rx = pinCornersSize;
            float ry = pinCornersSize;
            // A box is filled when the text is longer than its index. With two characters typed,
            // boxes 0 and 1 use pinPaint and the rest use emptyPinPaint.
            Paint paint = (getText().length() > i ? pinPaint : emptyPinPaint);
            canvas.drawRoundRect(pinRect, rx, ry, paint);
            pinRect = singlePinRect;
            rx = pinCornersSize;
            ry = pinCornersSize;
            paint = pinOutlinePaint;
            // The outline stroke is drawn over the fill with the same corner radius.
            canvas.drawRoundRect(pinRect, rx, ry, paint);

            // Advances by one box plus one gap; the last box adds no gap.
            if (i < pinLength - 1) {
                leftOffset += pinSize + pinSpaceSize;
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is consumed before the input method gets it, so while this view has focus it
        // neither hides the keyboard nor passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch only takes the focus and requests the keyboard, which is refused to a view
        // without focus, and is consumed. super is not called, so touch never moves a cursor or
        // selects text.
        requestFocus();
        UiUtils.showKeyboard(this);
        return true;
    }

    public void setPinCornersSize(int pinCornersSize) {
        this.pinCornersSize = pinCornersSize;
        // Each size setter invalidates so the next onDraw uses the new value; none of them
        // requests a new layout.
        invalidate();
    }

    public void setPinCornersSizeResource(int pinCornersSizeResource) {
        // The resource variants convert a dimension resource to whole pixels, then call the plain
        // setter.
        setPinCornersSize(getResources().getDimensionPixelSize(pinCornersSizeResource));
    }

    /**
     * This replaces the length filter set before, so a larger length lifts a smaller limit too.
     */
    public void setPinLength(int pinLength) {
        // If no LengthFilter is present, none is added. Text already longer than the new length is
        // not trimmed, because filters apply only to later edits.
        this.pinLength = pinLength;
        InputFilter[] filters = getFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) filters[i] = new InputFilter.LengthFilter(pinLength);
        }
        setFilters(filters);
        invalidate();
    }

    public void setPinOutlineSize(int pinOutlineSize) {
        this.pinOutlineSize = pinOutlineSize;
        invalidate();
    }

    public void setPinOutlineSizeResource(int pinOutlineSizeResource) {
        setPinOutlineSize(getResources().getDimensionPixelSize(pinOutlineSizeResource));
    }

    public void setPinSize(int pinSize) {
        this.pinSize = pinSize;
        invalidate();
    }

    public void setPinSpaceSize(int pinSpaceSize) {
        this.pinSpaceSize = pinSpaceSize;
        invalidate();
    }

    public void setPinSpaceSizeResource(int pinSpaceSizeResource) {
        setPinSpaceSize(getResources().getDimensionPixelSize(pinSpaceSizeResource));
    }
}
