/*
 * Extends the message dialog with a success state. showSuccessAndStartTimer hides the progress
 * bar, shows the success icon and text, then starts a three-second timer on the main thread. When
 * the timer fires, the dialog dismisses itself and calls onTimeout on the parent fragment, which
 * onAttach requires to implement SuccessListener. Pausing disposes the timer, and resuming after a
 * timer was started ends the wait at once.
 */
package com.db.pbc.phototan.db.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import scheduler.android.AndroidSchedulers;

public class SuccessFragment extends MessageFragment {

    private static final int SUCCESS_STATE_TIMEOUT_S = 3;
    private SuccessListener listener;
    private Disposable timerDisposable;

    /**
     * Dismisses before notifying. The isAdded and listener checks keep a late tick from acting on
     * a fragment that has already left its manager.
     */
    private void onTimerTick(Long l) throws Throwable {
        if (listener != null && isAdded()) {
            dismiss();
            listener.onTimeout();
        }
    }

    public static SuccessFragment newProgressInstance(String message) {
        SuccessFragment fragment = new SuccessFragment();
        fragment.setArguments(createArgs(message));
        return fragment;
    }

    private void startTimer() {
        // Emits a single value after SUCCESS_STATE_TIMEOUT_S seconds on the main thread, so
        // onTimerTick can touch the dialog directly.
        timerDisposable = Observable.timer(SUCCESS_STATE_TIMEOUT_S, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    /**
     * message is a string resource id, not text. binding must already exist, so call this only
     * after the dialog has been created.
     */
    private void showSuccessMessage(int message) {
        binding.pbLoading.setVisibility(View.GONE);
        binding.ivSuccessIcon.setVisibility(View.VISIBLE);
        binding.tvMessage.setText(message);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, so this dialog must be shown from a SuccessListener
        // fragment's child fragment manager; otherwise attaching throws.
        if (getParentFragment() instanceof SuccessListener) {
            listener = (SuccessListener) getParentFragment();
        } else {
            throw new IllegalStateException("Hosting component must implement ProgressPopupListener");
        }
    }

    public void showSuccessAndStartTimer(int message) {
        showSuccessMessage(message);
        startTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // timerDisposable stays non-null after dispose. So once a timer has started, a pause and
        // resume ends the success state immediately instead of restarting the wait. On the first
        // resume it is still null and nothing happens.
        if (timerDisposable != null && listener != null) {
            dismiss();
            listener.onTimeout();
        }
    }

    public interface SuccessListener {
        void onTimeout();
    }
}
