/*
 * Base Android screen for PIN flows: it implements PinView for its presenter and forwards the PIN
 * fragments' value and action callbacks to it. Fragments are located by scanning the support
 * fragment manager for the first visible instance of a type. Every dialog is a ConfirmDialog
 * stored in the single dialog field, which onDestroy dismisses and onWindowFocusChanged checks
 * before focusing the PIN field. The presenter is started in onResume and stopped in onPause, and
 * back presses are ignored while a PinFragment is visible.
 */
package com.db.pbc.phototan.db.auth.settings.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.GenericActivityBinding;
import com.db.pbc.phototan.db.mvp.BaseActivity;
import com.db.pbc.phototan.db.ui.error.ErrorFragment;
import com.db.pbc.phototan.db.pin.CheckPinFragment;
import com.db.pbc.phototan.db.pin.PinActionListener;
import com.db.pbc.phototan.db.pin.PinFragment;
import com.db.pbc.phototan.db.pin.PinValueListener;
import com.db.pbc.phototan.db.pin.SetPinFragment;
import com.db.pbc.phototan.db.views.dialog.ConfirmDialog;

public abstract class PinActivity<T extends PinPresenter> extends BaseActivity<T> implements
        PinView, PinValueListener, PinActionListener {
    private static final String CHECK_PIN_FRAGMENT_TAG = "check_pin_fragment_tag";
    private static final String CHANGE_PIN_FIRST_FRAGMENT_TAG = "change_pin_first_fragment_tag";

    /**
     * Holds only the most recently shown dialog; each show method overwrites it without dismissing
     * an earlier one.
     */
    protected ConfirmDialog dialog;

    /**
     * OK action of the reset dialog, forwarding to the presenter's onResetPin.
     */
    private void resetPin() {
        presenter.onResetPin();
    }

    @Override
    protected ViewBinding createViewBinding() {
        return GenericActivityBinding.inflate(getLayoutInflater());
    }

    protected boolean hasPinFragment() {
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only fragments that are visible count, so a PinFragment that is held by the manager but
            // is not visible is ignored.
            if (fragment instanceof PinFragment && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks for a visible ErrorFragment, the same type findCheckPinFragment returns.
     */
    protected boolean hasCheckPinFragment() {
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ErrorFragment && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPinCancelled() {
        // Cancelling PIN entry is handled by the presenter as a confirmed forgot-PIN.
        presenter.onForgotPinConfirmed();
    }

    /**
     * Container used by showCheckPinFragment; showChangePinFirstStep names R.id.fragment_container
     * directly, so overriding this does not move that step.
     */
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    protected ErrorFragment findCheckPinFragment() {
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ErrorFragment && fragment.isVisible()) {
                return (ErrorFragment) fragment;
            }
        }

        return null;
    }

    /**
     * Returns the first fragment in manager order that is visible, or null when none does.
     */
    protected Fragment findTopFragment() {
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }

        return null;
    }

    @Override
    public void showForgotPinDialog() {
        dialog = new ConfirmDialog(
                this,
                getString(R.string.pin_dialog_forgot_title),
                getString(R.string.pin_dialog_forgot_body),
                getString(R.string.pin_dialog_forgot_reset_now),
                getString(R.string.general_cancel),
                presenter::onResetPinConfirmed
        );
        dialog.show();
    }

    @Override
    public void showPinResetDialog() {
        // Shown by BasePinPresenter.onResetPinRequired; OK runs resetPin.
        dialog = new ConfirmDialog(
                this,
                getString(R.string.check_pin_reset_title),
                getString(R.string.check_pin_reset_body),
                getString(R.string.general_ok),
                this::resetPin,
                false
        );
        dialog.show();
    }

    protected PinFragment findPinFragment() {
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PinFragment && fragment.isVisible()) {
                return (PinFragment) fragment;
            }
        }

        return null;
    }

    @Override
    public void showPinConfirmError() {
        // OK calls onPinConfirmRetry, which in BasePinPresenter clears the entered digits through
        // showPinError.
        dialog = new ConfirmDialog(
                this,
                getString(R.string.pin_dialog_confirm_error_title),
                getString(R.string.pin_dialog_confirm_error_body),
                getString(R.string.general_ok),
                presenter::onPinConfirmRetry,
                false
        );
        dialog.show();
    }

    /**
     * Passes the flag to the visible PinFragment's setCanBeKeyboardShown, which
     * onWindowFocusChanged later reads; nothing happens when no PinFragment is visible.
     */
    @Override
    public void setFingerprintEnabled(Boolean enable) {
        final PinFragment pinFragment = findPinFragment();

        if (pinFragment != null) {
            pinFragment.setCanBeKeyboardShown(enable);
        }
    }

    @Override
    public void clearPinFragments() {
        // Each PinFragment is removed in its own transaction, whether or not it is visible.
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PinFragment) {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }
    }

    @Override
    public void onPinChanged(String pin) {
        // Each value change is forwarded; BasePinPresenter ignores values that are not six
        // characters long.
        presenter.onPinEntered(pin);
    }

    @Override
    public void hidePinProgress() {
        final PinFragment pinFragment = findPinFragment();

        if (pinFragment != null) {
            pinFragment.hideKeyboard();
        }
    }

    @Override
    public void showCheckPinFragment(boolean isCorrection) {
        // Uses add rather than replace, so the check fragment is placed on top of whatever the
        // container already holds.
        getSupportFragmentManager().beginTransaction()
                .add(getFragmentContainerId(), CheckPinFragment.newInstance(isCorrection), CHECK_PIN_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void showWeakPasswordDialog() {
        // OK only closes the dialog; the empty action triggers nothing else.
        dialog = new ConfirmDialog(
                this,
                getString(R.string.set_pin_weak_password_title),
                getString(R.string.set_pin_weak_password_body),
                getString(R.string.general_ok),
                () -> {
                },
                false
        );
        dialog.show();
    }

    @Override
    public void removeCheckPinFragments() {
        // Removes every ErrorFragment, visible or not, each in its own transaction.
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ErrorFragment) {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a PIN fragment is visible, back does nothing, so the user cannot leave mid-entry
        // this way.
        if (hasPinFragment()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes away, so its window is not
        // left attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The presenter stops before super.onPause and starts after super.onResume, bracketing the
        // time the screen is in the foreground.
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On regaining focus, the PIN field requests focus only if its fragment allows the
        // keyboard and no dialog is showing, so the keyboard does not open over a dialog.
        if (hasFocus) {
            PinFragment pinFragment = findPinFragment();

            if (pinFragment != null && pinFragment.isKeyboardShownAllowed()) {
                if (dialog == null || !dialog.isShowing()) {
                    pinFragment.requestPinFocus();
                }
            }
        }
    }

    @Override
    public void showPinError() {
        final PinFragment pinFragment = findPinFragment();

        if (pinFragment != null) {
            pinFragment.clearPin();
        }
    }

    /**
     * With attempts of 2, the message is formatted with 3 and 5.
     */
    @Override
    public void showCheckPinError(int attempts) {
        // Remaining attempts out of five
        dialog = new ConfirmDialog(
                this,
                getString(R.string.check_pin_error_title),
                getString(R.string.check_pin_error_message, 5 - attempts, 5),
                getString(R.string.general_ok),
                presenter::onCheckPinRetry,
                false
        );

        dialog.show();
    }

    @Override
    public void showChangePinFirstStep() {
        // Replaces the container's content with a new SetPinFragment using slide-right animations;
        // the transaction is not added to the back stack.
        Fragment fragment = SetPinFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
        transaction.replace(R.id.fragment_container, fragment, CHANGE_PIN_FIRST_FRAGMENT_TAG);
        transaction.commit();
    }
}
