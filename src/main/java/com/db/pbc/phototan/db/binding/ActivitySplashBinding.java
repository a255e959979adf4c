/*
 * Wraps the activity_splash layout: a RelativeLayout root holding a FrameLayout with id
 * fragment_container. It follows the same inflate-then-bind path as the scan binding, and the
 * shared id causes no clash because each bind searches only under its own root. inflate always
 * goes through bind, so any instance returned has both references set.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in activity_splash.xml.
 */
public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivitySplashBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached root: with no parent, the root gets no parent-specific layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself; with true the inflater
        // would return the parent instead, which bind could not use.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If the flag was set, the root is already attached when bind runs, which does not change
        // the lookups.
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                // Leaving the block skips the constructor, so a binding with a null container is
                // never returned.
                break missingId;
            }

            return new ActivitySplashBinding((RelativeLayout) rootView, fragmentContainer);
        }
        // Resolves the numeric id to its resource name for the message, such as
        // "<package>:id/fragment_container".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
