/*
 * Footer bar with a left (btDecline) and a right (btApprove) button from an inflated layout.
 * Callers attach click handlers and texts through the setters.
 */
package com.db.pbc.phototan.db.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.db.pbc.phototan.db.binding.ViewFooterBinding;

import dispatch.callbacks.view.listeners.ViewListeners;

public class Footer extends ConstraintLayout {
    private ViewFooterBinding binding;

    public Footer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated buttons become children of this footer.
        binding = ViewFooterBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Setting a listener also makes its button visible, whatever the layout set. The text setters
     * leave visibility alone, so a button that gets text but no listener keeps its layout
     * visibility.
     */
    public void setLeftAction(OnClickListener onClickListener) {
        ViewListeners.setOnClickListener(binding.btDecline, onClickListener);
        binding.btDecline.setVisibility(VISIBLE);
    }

    public void setLeftActionText(int stringResource) {
        binding.btDecline.setText(stringResource);
    }

    public void setRightAction(OnClickListener onClickListener) {
        ViewListeners.setOnClickListener(binding.btApprove, onClickListener);
        binding.btApprove.setVisibility(VISIBLE);
    }

    public void setRightActionText(int stringResource) {
        binding.btApprove.setText(stringResource);
    }

    public void setRightActionText(String text) {
        binding.btApprove.setText(text);
    }
}
