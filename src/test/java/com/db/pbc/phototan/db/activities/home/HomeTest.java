package com.db.pbc.phototan.db.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.Screen;
import com.db.pbc.phototan.db.pin.CheckPinFragment;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.factory.challenge.LoaderFactory;
import com.db.pbc.phototan.db.home.HomeFragment;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.push.activation.PushActivationPresenterImpl;
import com.db.pbc.phototan.db.push.activation.PushActivationView;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen's own jobs, with the bank's server stand-in and an activation it knows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private LocalBank bank;
    private String serial;

    /** A bank with this minimum app version, an activation, a user signed in with the PIN. */
    private void activate(String minimumVersion) throws Exception {
        bank = new LocalBank(minimumVersion, 8);
        serial = bank.activate();
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    private HomeActivity home(boolean transactionApproved) throws InterruptedException {
        return Screen.home(new Intent(application, HomeActivity.class)
                .putExtra(HomeActivity.TRANSACTION_APPROVED, transactionApproved));
    }

    private static boolean shows(HomeActivity home, String dialogTag) {
        return home.getSupportFragmentManager().findFragmentByTag(dialogTag) != null;
    }

    @Test
    public void homeRegistersThePushIdentifier() throws Exception {
        activate("3.0.0");
        home(false);
        assertEquals(LoaderFactory.create(application).load().blockingGet(), bank.server.pushIdentifier(serial));
    }

    @Test
    public void pushStepOfTheActivationRegistersThePushIdentifier() throws Exception {
        activate("3.0.0");
        new PushActivationPresenterImpl(new PushActivationView() {
            public void onActivationComplete() { }
            public void openNotificationSettings() { }
            public void showNotificationDialog() { }
            public void hideLoader() { }
            public void showLoader() { }
        }, LoaderFactory.create(application), ChallengeServiceFactory.create(application),
                new PushPreferences(application)).activateNotifications();
        Screen.await(() -> new PushPreferences(application).isPushRegistered());
        assertEquals(LoaderFactory.create(application).load().blockingGet(), bank.server.pushIdentifier(serial));
    }

    @Test
    public void dataPrivacyIsOfferedOnTheFirstVisitOnly() throws Exception {
        activate("3.0.0");
        HomeActivity first = home(false);
        Screen.await(() -> shows(first, "dialog_data_privacy"));
        HomeActivity second = home(false);
        assertFalse(shows(second, "dialog_data_privacy"));
    }

    @Test
    public void tooOldAppVersionShowsTheUpdateDialog() throws Exception {
        activate("9.0.0");
        // the push registration fails with the version too
        PinLogoutTimer.getInstance().grantAuthorisation();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screen.await(() -> shows(home, "dialog_update_app"));
        assertTrue(Screen.text(home).contains(application.getString(R.string.update_dialog_button)));
    }

    @Test
    public void ratePopupComesAfterTheFifthApproval() throws Exception {
        activate("3.0.0");
        for (int approval = 1; approval < 5; approval++) {
            assertFalse(shows(home(true), "dialog_rate_app"));
        }
        assertTrue(shows(home(true), "dialog_rate_app"));
        assertFalse(shows(home(true), "dialog_rate_app"));
    }

    @Test
    public void recreatedHomeKeepsOneHomeScreen() throws Exception {
        activate("3.0.0");
        PinLogoutTimer.getInstance().grantAuthorisation();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HomeFragment).count());
    }

    @Test
    public void logoutAsksForThePinAgain() throws Exception {
        activate("3.0.0");
        HomeActivity home = home(false);
        home.findViewById(R.id.bt_logout).performClick();
        Screen.await(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof CheckPinFragment));
        assertTrue(PinLogoutTimer.getInstance().isLoginRequired());
    }
}
