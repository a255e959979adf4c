/*
 * Stand-in for the monitoring agent's view-callback wrappers (a vendor SDK that no registry
 * serves). Each wrapper registers the listener as the plain call would and records nothing.
 */
package dispatch.callbacks.view.listeners;

import android.view.View;
import android.webkit.WebView;

public final class ViewListeners {

    private ViewListeners() {
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnFocusChangeListener(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void instrumentWebView(WebView webView) {
    }
}
