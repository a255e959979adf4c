package com.db.pbc.phototan.db.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class SuccessFragment extends MessageFragment {

    /**
     * Delay in seconds before onTimeout fires after success is shown.
     */
    private static final int SUCCESS_STATE_TIMEOUT_S = 3;
    private SuccessListener listener;
    private e.a.a.c.c_2 timerDisposable;

    private void onTimerTick(Long l) throws Throwable {
        // Only fires while the fragment is still added; otherwise dismissing would act on a
        // detached fragment.
        if (listener != null && h2()) {
            u4();
            listener.onTimeout();
        }
    }

    public static SuccessFragment newProgressInstance(String message) {
        SuccessFragment fragment = new SuccessFragment();
        fragment.c4(createArgs(message));
        return fragment;
    }

    private void startTimer() {
        // A single delayed emission after three seconds, not a repeating timer.
        timerDisposable = e.a.a.b.g_2.C(SUCCESS_STATE_TIMEOUT_S, TimeUnit.SECONDS).y(this::onTimerTick);
    }

    /**
     * Expects createView to have run already; binding is only set once the dialog has been built.
     */
    private void showSuccessMessage(int message) {
        binding.pbLoading.setVisibility(View.GONE);
        binding.ivSuccessIcon.setVisibility(View.VISIBLE);
        binding.tvMessage.setText(message);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be the parent fragment, not the activity, unlike the other popups.
        if (G0() instanceof SuccessListener) {
            listener = (SuccessListener) G0();
        } else {
            throw new IllegalStateException("Hosting component must implement ProgressPopupListener");
        }
    }

    public void showSuccessAndStartTimer(int message) {
        showSuccessMessage(message);
        startTimer();
    }

    @Override
    public void e3() {
        super.e3();
        listener = null;
        // The listener is cleared first, so a pending tick cannot call back into the detached
        // host.
        if (timerDisposable != null) {
            timerDisposable.f();
        }
    }

    @Override
    public void m3() {
        super.m3();
        // The timer is cancelled when the fragment leaves the foreground, so a late tick is not
        // delivered in the background.
        if (timerDisposable != null) {
            timerDisposable.f();
        }
    }

    @Override
    public void r3() {
        super.r3();
        // On return, if a timer was ever started, the timeout is delivered at once instead of
        // restarting the countdown; it fires even if the three seconds had not elapsed.
        if (timerDisposable != null && listener != null) {
            u4();
            listener.onTimeout();
        }
    }

    public interface SuccessListener {
        void onTimeout();
    }
}
