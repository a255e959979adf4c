/*
 * Binds the activity_web_view layout: a ConstraintLayout root, a Header custom view and a WebView.
 * bind first takes the root as clWebViewLayout, then finds the header and the web view by id, in
 * that order. If both exist it builds the binding; otherwise it throws a NullPointerException
 * naming the first missing id. rootView and clWebViewLayout therefore refer to the same object.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;

public final class ActivityWebViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, since bind fills both from the one root view.
     */
    @NonNull
    public final ConstraintLayout clWebViewLayout;

    @NonNull
    public final Header headerWebView;

    @NonNull
    public final WebView wvContent;

    private ActivityWebViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clWebViewLayout, @NonNull Header headerWebView,
            @NonNull WebView wvContent) {
        this.rootView = rootView;
        this.clWebViewLayout = clWebViewLayout;
        this.headerWebView = headerWebView;
        this.wvContent = wvContent;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        // The root view itself is the web view layout.
        ConstraintLayout clWebViewLayout = (ConstraintLayout) rootView;

        int id;
        // The cast above runs before any lookup, so a root of the wrong type fails with
        // ClassCastException before any missing child is reported.
        missingId: {
            id = R.id.header_web_view;
            // findViewById is generic, so if header_web_view names a view that is not a Header,
            // the cast in this assignment throws ClassCastException rather than yielding null.
            Header headerWebView = rootView.findViewById(id);
            if (headerWebView == null) {
                break missingId;
            }

            id = R.id.wv_content;
            WebView wvContent = rootView.findViewById(id);
            if (wvContent == null) {
                break missingId;
            }

            return new ActivityWebViewBinding((ConstraintLayout) rootView, clWebViewLayout,
                    headerWebView, wvContent);
        }
        // If only the web view is missing, id still holds R.id.wv_content, so the message ends
        // with "id/wv_content".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
