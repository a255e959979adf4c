/*
 * Shows a page in a WebView under a header whose title is getUrl() and whose left button acts as
 * back. onCreate needs binding to have been set by createViewBinding; it then wires the header,
 * sets up the web view and starts the presenter. mailto: and tel: links open the mail and dialer
 * apps instead of loading, and JavaScript is enabled. Back always starts HomeActivity with a
 * slide-out transition. Subclasses supply getUrl and load content through openUrl or
 * showWebFragment.
 */
package com.db.pbc.phototan.db.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.binding.ActivityWebViewBinding;
import com.db.pbc.phototan.db.mvp.BaseActivity;
import com.db.pbc.phototan.db.mvp.Presenter;
import com.db.pbc.phototan.db.ui.error.ErrorFragment;
import com.db.pbc.phototan.db.ui.error.ImportantNoticeErrorFragment;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.views.Header;

import dispatch.callbacks.view.listeners.ViewListeners;

public abstract class BaseWebActivity<T extends Presenter> extends BaseActivity<T> implements ErrorFragment.ErrorFragmentListener {
    private static final String PHONE_PREFIX = "tel:";
    private static final String MAIL_PREFIX = "mailto:";

    /**
     * Null until setupWebView runs in onCreate, so openUrl must not be called before that.
     */
    private WebView webView;
    private ActivityWebViewBinding binding;

    private void onHeaderBackClicked(View v) {
        onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = binding.wvContent;
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL skips both prefix checks and returns false.
                if (url != null) {
                    // A mailto: link goes to ACTION_SENDTO and a tel: link to ACTION_DIAL, and
                    // returning true stops the WebView from loading it.
                    if (url.startsWith(MAIL_PREFIX)) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    } else if (url.startsWith(PHONE_PREFIX)) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    }
                }

                // False lets the WebView load any other URL itself.
                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected ViewBinding createViewBinding() {
        // The assignment keeps the binding for onCreate and setupWebView.
        return binding = ActivityWebViewBinding.inflate(getLayoutInflater());
    }

    protected abstract String getUrl();

    protected void openUrl(String url) {
        ViewListeners.instrumentWebView(webView);
        webView.loadUrl(url);
    }

    /**
     * Replaces the content of cl_web_view_layout with an ImportantNoticeErrorFragment built from
     * getUrl(), sliding in from the left.
     */
    protected void showWebFragment() {
        final ImportantNoticeErrorFragment fragment = ImportantNoticeErrorFragment.newInstance(getUrl());

        SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.cl_web_view_layout,
                fragment, true);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    @Override
    public void onErrorAcknowledged() {
        // Acknowledging the error goes back, which here means going to HomeActivity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never pops this screen; it always starts HomeActivity with a slide-out transition.
        startWithSlideIn(new Intent(this, HomeActivity.class), TransitionType.SLIDE_OUT);
    }

    @Override
    protected boolean shouldSkipLock() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Header header = binding.headerWebView;
        header.setLeftButtonListener(this::onHeaderBackClicked);
        header.setHeaderText(getUrl());

        setupWebView();

        // The presenter starts once here, after the view is wired, rather than in onResume as
        // PinActivity does.
        presenter.start();
    }
}
