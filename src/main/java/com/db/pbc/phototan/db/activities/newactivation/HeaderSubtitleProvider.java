/*
 * Builds step header subtitles by formatting the navigation_step_subtitle resource with the
 * Context given at construction.
 */
package com.db.pbc.phototan.db.activities.newactivation;

import android.content.Context;

import com.db.pbc.phototan.db.R;

public class HeaderSubtitleProvider {
    private final Context context;

    public HeaderSubtitleProvider(final Context context) {
        this.context = context;
    }

    /**
     * currentStep and allSteps are passed as the format arguments in that order, e.g. (2, 5) for
     * the second step of the full flow.
     */
    public String getStepSubtitle(final int currentStep, final int allSteps) {
        return context.getString(
                R.string.navigation_step_subtitle, currentStep, allSteps);
    }
}
