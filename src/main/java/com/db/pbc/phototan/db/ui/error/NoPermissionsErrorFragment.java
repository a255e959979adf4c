/*
 * Variant of the throwable error screen that replaces the single OK footer with two actions,
 * settings and decline. Decline acknowledges through the inherited listener, while settings treats
 * that same listener as a NoPermissionsListener.
 */
package com.db.pbc.phototan.db.ui.error;

import android.os.Bundle;
import android.view.View;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Footer;

public class NoPermissionsErrorFragment extends ThrowableErrorFragment {


    private void onLeftActionClicked(View v) {
        listener.onErrorAcknowledged2();
    }

    /**
     * Fixes the screen title to the no-permissions string; the throwable still supplies the
     * localized header and info texts.
     */
    public static NoPermissionsErrorFragment newInstance2(Throwable throwable) {
        NoPermissionsErrorFragment noPermissionsErrorFragment = new NoPermissionsErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_THROWABLE", throwable);
        arguments.putInt("ARG_TITLE", R.string.general_no_permissions_granted);
        noPermissionsErrorFragment.setArguments(arguments);

        return noPermissionsErrorFragment;
    }

    /**
     * Requires the attached host to implement NoPermissionsListener, since the cast here is only
     * checked at click time.
     */
    private void onSettingsClicked(View v) {
        NoPermissionsListener noPermissionsListener = (NoPermissionsListener) listener;
        noPermissionsListener.onSettingsRequested();
    }

    @Override
    protected void bindFooter() {
        final Footer footerError = binding.footerError;
        footerError.setRightActionText(R.string.general_settings);
        footerError.setRightAction(this::onSettingsClicked);

        footerError.setLeftAction(this::onLeftActionClicked);
        binding.footerError.setLeftActionText(R.string.general_decline);
    }

    public interface NoPermissionsListener extends ThrowableErrorFragmentListener {
        void onSettingsRequested();
    }
}
