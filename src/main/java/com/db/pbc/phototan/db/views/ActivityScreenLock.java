package com.db.pbc.phototan.db.views;

import androidx.appcompat.app.c_2;

import com.db.pbc.phototan.db.popup.LoaderFragment;

public final class ActivityScreenLock {
    /**
     * Does nothing for a null activity or when no fragment is found under the tag.
     */
    public static void hideLoader(c_2 activity) {
        if (null != activity) {
            // Must match the tag used in showLoader, or the loader shown there is never found
            // here.
            String loaderFragmentTag = "loader_fragment_tag";
            LoaderFragment loaderFragment = (LoaderFragment) activity.a3().Y(loaderFragmentTag);

            if (null != loaderFragment) {
                loaderFragment.v4();
                activity.a3().i().q(loaderFragment).i();
            }
        }
    }

    public static void showLoader(c_2 activity) {
        if (null != activity) {
            String loaderFragmentTag = "loader_fragment_tag";
            LoaderFragment loaderFragment = (LoaderFragment) activity.a3().Y(loaderFragmentTag);

            // A loader already under this tag is passed to v4 before a new one is shown under the
            // same tag.
            if (null != loaderFragment) {
                loaderFragment.v4();
            }

            loaderFragment = LoaderFragment.newInstance();
            loaderFragment.B4(false);
            loaderFragment.E4(activity.a3(), loaderFragmentTag);
        }
    }
}
