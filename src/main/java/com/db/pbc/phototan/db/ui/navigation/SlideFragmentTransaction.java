/*
 * Wraps a single fragment replacement with optional slide animations: the constructor opens a
 * transaction on the given FragmentManager, the animate methods set the enter, exit, pop-enter and
 * pop-exit animations, and commitReplace swaps the container's content, optionally pushes a
 * back-stack entry, and commits. An animate call must come before commitReplace, because custom
 * animations apply only to operations added after them. Each instance serves one commit.
 */
package com.db.pbc.phototan.db.ui.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.db.pbc.phototan.db.R;

public class SlideFragmentTransaction {
    private final Fragment newFragment;
    private final String tag;
    private final FragmentTransaction fragmentTransaction;
    private final boolean addToBackStack;
    private int fragmentContainer;

    public SlideFragmentTransaction(FragmentManager fragmentManager, int fragmentContainer, Fragment newFragment,
                                    boolean addToBackStack) {
        this(fragmentManager, fragmentContainer, newFragment, addToBackStack, null);
    }

    public SlideFragmentTransaction(FragmentManager fragmentManager, int fragmentContainer, Fragment newFragment,
                                    boolean addToBackStack, String tag) {
        this.addToBackStack = addToBackStack;
        this.newFragment = newFragment;
        this.fragmentContainer = fragmentContainer;
        this.tag = tag;
        // The transaction opens right away, so each instance supports one commitReplace;
        // committing the same transaction again throws.
        this.fragmentTransaction = fragmentManager.beginTransaction();
    }

    public void animateSlideRight() {
        // The pop animations are the mirror pair, so going back plays the opposite slide.
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_left_enter, R.anim.slide_left_exit);
    }

    public void animateSlideLeft() {
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
    }

    public void commitReplace() {
        fragmentTransaction.replace(fragmentContainer, newFragment, tag);
        if (addToBackStack) {
            // The tag also names the back-stack entry; with the four-argument constructor both are
            // null.
            fragmentTransaction.addToBackStack(tag);
        }
        // commit runs asynchronously and throws if the manager has already saved its state.
        fragmentTransaction.commit();
    }
}
