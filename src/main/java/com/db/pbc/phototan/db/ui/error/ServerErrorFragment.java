/*
 * Error screen for server failures that shows the important-notice header resource with the server
 * error info text.
 */
package com.db.pbc.phototan.db.ui.error;

import android.os.Bundle;

import com.db.pbc.phototan.db.R;

public class ServerErrorFragment extends ErrorFragment {
    /**
     * Stores the header bar text under ARG_HEADER, the key ErrorFragment reads in onCreate.
     */
    public static ServerErrorFragment newInstance(String header) {
        ServerErrorFragment errorFragment = new ServerErrorFragment();
        Bundle args = new Bundle();
        args.putString("ARG_HEADER", header);
        errorFragment.setArguments(args);
        return errorFragment;
    }

    @Override
    protected int getHeaderTextRes() {
        return R.string.error_header_important_notice;
    }

    @Override
    int getInfoTextRes() {
        return R.string.error_server;
    }
}
