/*
 * Error screen that shows the important-notice header resource with the no-internet info text; the
 * header bar text comes from the factory argument.
 */
package com.db.pbc.phototan.db.ui.error;

import android.os.Bundle;

import com.db.pbc.phototan.db.R;

public class ImportantNoticeErrorFragment extends ErrorFragment {

    /**
     * The header string goes under ARG_HEADER, which ErrorFragment reads in onCreate for the
     * header bar text.
     */
    public static ImportantNoticeErrorFragment newInstance(String header) {
        ImportantNoticeErrorFragment errorFragment = new ImportantNoticeErrorFragment();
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
        return R.string.error_info_no_internet;
    }
}
