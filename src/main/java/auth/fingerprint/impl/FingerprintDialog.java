/*
 * A retained dialog fragment shown during a fingerprint request, which displays transient messages
 * from the authenticator. It is tied to one Authenticator: destroying its view cancels the
 * request, and resuming after the request has ended asks the authenticator to dismiss it.
 * showMessage displays text, moves focus to it, and hides it again after two seconds unless a
 * newer message has arrived.
 */
package auth.fingerprint.impl;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import auth.fingerprint.FingerprintOptions;
import monitoring.FragmentMonitor;

@Deprecated
public class FingerprintDialog extends DialogFragment
{
    private Authenticator authenticator;
    /**
     * Time of the latest showMessage call. The hide task compares against it so that an older task
     * does not hide a newer message.
     */
    private long lastMessageTime;
    private TextView messageView;

    public FingerprintDialog(Authenticator authenticator,
                             FingerprintOptions options) {
        lastMessageTime = 0;
        this.authenticator = authenticator;
    }

    public void showMessage(String msg) {
        lastMessageTime = System.currentTimeMillis();
        messageView.setText(msg);
        messageView.setContentDescription(msg);
        messageView.setVisibility(View.VISIBLE);
        messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        messageView.setFocusable(true);
        messageView.setFocusableInTouchMode(true);

        // Focus is requested 100 ms later, after the view has been made focusable.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageView.requestFocus();
            }
        }, 100);

        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: with messages at t=0 and t=1500 ms, the first task runs at 2000 with
                // delta 500 and leaves the text visible. The second runs at 3500 with delta 2000
                // and hides it.
                long delta = System.currentTimeMillis() - lastMessageTime;
                if (delta >= 2000)
                    messageView.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the authenticator
        // reference is kept through a rotation.
        setRetainInstance(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before window content is set, which is why it
        // comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any removal of the view, including a dismissal triggered by the authenticator, cancels
        // the request. With no live signal, cancel only dismisses and clears the flag.
        authenticator.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a request that ended while the dialog was in the background.
        if (!authenticator.isAuthenticating()) {
            authenticator.dismissDialog();
        }
    }

    @Override
    public void onStart() {
        // The monitoring hook runs before the framework's start, and in onStop it likewise runs
        // before the framework's stop.
        FragmentMonitor.onFragmentStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        FragmentMonitor.onFragmentStop(this);
        super.onStop();
    }
}
