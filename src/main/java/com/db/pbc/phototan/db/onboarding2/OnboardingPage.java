/*
 * Fixed list of four onboarding pages, each giving resource ids for its title, message and image.
 * Each constant overrides the three abstract getters in its own body, so a new constant fails to
 * compile until it supplies all three. OnboardingPageFragment picks a page by its index in
 * values(), so the declaration order is the order the pages appear in the pager. Moving a constant
 * changes which content appears at which pager position.
 */
package com.db.pbc.phototan.db.onboarding2;

import com.db.pbc.phototan.db.R;

public enum OnboardingPage
{
    /**
     * Ordinal 0, so it is shown at pager position 0; PAGE_4 is ordinal 3, the last valid position.
     */
    PAGE_1
            {
                @Override
                public int getTitleRes()
                {
                    return R.string.onboarding_one_title;
                }

                @Override
                public int getMessageRes()
                {
                    return R.string.onboarding_one_message;
                }

                @Override
                public int getImageRes()
                {
                    return R.drawable.ic_onboarding_one;
                }
            },
    PAGE_2
            {
                @Override
                public int getTitleRes()
                {
                    return R.string.onboarding_two_title;
                }

                @Override
                public int getMessageRes()
                {
                    return R.string.onboarding_two_message;
                }

                @Override
                public int getImageRes()
                {
                    return R.drawable.ic_onboarding_two;
                }
            },
    PAGE_3
            {
                @Override
                public int getTitleRes()
                {
                    return R.string.onboarding_three_title;
                }

                @Override
                public int getMessageRes()
                {
                    return R.string.onboarding_three_message;
                }

                @Override
                public int getImageRes()
                {
                    return R.drawable.ic_onboarding_three;
                }
            },
    PAGE_4
            {
                @Override
                public int getTitleRes()
                {
                    return R.string.onboarding_four_title;
                }

                @Override
                public int getMessageRes()
                {
                    return R.string.onboarding_four_message;
                }

                @Override
                public int getImageRes()
                {
                    return R.drawable.ic_onboarding_four;
                }
            };

    /**
     * Returns a string resource id, used with setText.
     */
    public abstract int getTitleRes();

    public abstract int getMessageRes();

    /**
     * Returns a drawable resource id, used with setImageResource.
     */
    public abstract int getImageRes();
}
