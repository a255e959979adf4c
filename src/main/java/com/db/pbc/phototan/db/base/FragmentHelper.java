/*
 * Places a fragment into a container of the activity's support fragment manager, using either a
 * plain add or an animated replace.
 */
package com.db.pbc.phototan.db.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;

public class FragmentHelper {

    // adds the fragment when the container is empty, otherwise replaces it with a slide animation
    public static void addOrReplaceFragment(final Fragment newFragment, final AppCompatActivity activity,
                                            final int containerViewId, final String tag) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // findFragmentById returns null when the container is empty. The first fragment is then
        // added with no animation, and later ones slide in as a replace.
        if (fragmentManager.findFragmentById(containerViewId) == null) {
            fragmentManager.beginTransaction().add(containerViewId, newFragment, tag).commit();
        } else {
            SlideFragmentTransaction transaction = new SlideFragmentTransaction(fragmentManager, containerViewId,
                    newFragment, true, tag);
            transaction.animateSlideLeft();
            transaction.commitReplace();
        }
    }
}
