/*
 * Error notice screen that shows the important-notice header resource with the server error info
 * text, taking its header bar text from arguments.
 */
package com.db.pbc.phototan.db.ui.error;

import android.os.Bundle;

import com.db.pbc.phototan.db.R;

public class ServerErrorNoticeFragment extends ErrorFragment {

    /**
     * The header goes under ARG_HEADER, where ErrorFragment's onCreate looks for it.
     */
    public static ServerErrorNoticeFragment newInstance(String header) {
        ServerErrorNoticeFragment errorFragment = new ServerErrorNoticeFragment();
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
