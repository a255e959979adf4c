/*
 * Shows and removes a blocking loader dialog on an activity, using one fragment tag so a later
 * call can find the dialog an earlier call added. Both methods do nothing for a null activity.
 */
package com.db.pbc.phototan.db.views;

import androidx.appcompat.app.AppCompatActivity;

import com.db.pbc.phototan.db.popup.LoaderFragment;

public final class ActivityScreenLock {
    /**
     * Dismisses the loader found under the tag and also removes it in a transaction of its own.
     * Both steps allow state loss, so neither throws after the activity has saved its state.
     */
    public static void hideLoader(AppCompatActivity activity) {
        if (null != activity) {
            String loaderFragmentTag = "loader_fragment_tag";
            LoaderFragment loaderFragment = (LoaderFragment) activity.getSupportFragmentManager().findFragmentByTag(loaderFragmentTag);

            if (null != loaderFragment) {
                loaderFragment.dismissAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().remove(loaderFragment).commitAllowingStateLoss();
            }
        }
    }

    public static void showLoader(AppCompatActivity activity) {
        if (null != activity) {
            String loaderFragmentTag = "loader_fragment_tag";
            LoaderFragment loaderFragment = (LoaderFragment) activity.getSupportFragmentManager().findFragmentByTag(loaderFragmentTag);

            // A loader already under this tag is dismissed before a new one is shown under the
            // same tag.
            if (null != loaderFragment) {
                loaderFragment.dismissAllowingStateLoss();
            }

            loaderFragment = LoaderFragment.newInstance();
            // Not cancelable, so back or an outside touch does not close it; it stays until code
            // dismisses it, as hideLoader does.
            loaderFragment.setCancelable(false);
            loaderFragment.show(activity.getSupportFragmentManager(), loaderFragmentTag);
        }
    }
}
