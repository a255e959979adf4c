package com.db.pbc.phototan.db.activities.onboarding;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void continueThroughThePagesThenDoneStoresItAndGoesHome() {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity.class);
        View done = activity.findViewById(R.id.bt_done);
        for (String title : new String[] {"Approve with one app", "Scan colour codes", "Pending transactions"}) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            assertFalse(done.isShown());
            activity.findViewById(R.id.bt_continue).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isShown());
        assertFalse(new OnboardingPreferences(activity).isOnboardingShown());

        done.performClick();
        assertTrue(new OnboardingPreferences(activity).isOnboardingShown());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
