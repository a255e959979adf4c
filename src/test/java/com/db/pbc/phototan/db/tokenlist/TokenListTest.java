package com.db.pbc.phototan.db.tokenlist;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.settings.SettingsActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.network.LocalBank;
import com.db.pbc.phototan.db.tokens.TokenListAdapter;
import com.db.pbc.phototan.db.ui.error.ImportantNoticeErrorFragment;
import com.db.pbc.phototan.db.ui.error.ThrowableErrorFragment;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activations list in the settings, against the bank's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenListTest {

    private LocalBank bank;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        bank = new LocalBank("3.0.0", 8);
    }

    @After
    public void tearDown() {
        bank.stop();
    }

    @Test
    public void listsTheActivationsAndDeletingOneTellsTheServerAndShowsTheRest() throws Exception {
        String first = bank.activate();
        String second = bank.activate();
        ChallengeServiceFactory.create(Application.getInstance()).requestChallenge("push-1").blockingAwait();
        openList();
        assertEquals(2, tokens().getCount());
        View row = tokens().getView(0, null, list());
        assertTrue(((TextView) row.findViewById(R.id.tokencell_id_value)).getText().toString().startsWith(first + "-"));
        assertEquals("Activation", ((TextView) row.findViewById(R.id.tokencell_id_description)).getText().toString());

        row.findViewById(R.id.tokencell_delete).performClick();
        until(() -> tokens().getCount() == 1);
        assertTrue(tokens().getItem(0).getId().startsWith(second + "-"));
        assertEquals(1, DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ActivatedApp.STORE).size());
        assertNull(bank.server.pushIdentifier(first));
        assertEquals("push-1", bank.server.pushIdentifier(second));
    }

    @Test
    public void deletingTheLastLeadsToTheStart() throws Exception {
        bank.activate();
        openList();
        deleteFirst();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ActivatedApp.STORE).isEmpty());
    }

    @Test
    public void withoutAConnectionOrRefusedByTheServerTheActivationStays() throws Exception {
        ActivatedApp.activate(ActivatedApp.PIN); // not known to the server
        openList();
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo())
                .setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        deleteFirst();
        until(() -> top() instanceof ImportantNoticeErrorFragment);

        activity.onBackPressed();
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo())
                .setConnectionStatus(NetworkInfo.State.CONNECTED);
        until(this::listShown);
        deleteFirst();
        until(() -> top() instanceof ThrowableErrorFragment);
        assertEquals(1, DPApplicationContext.getInstance().getDigipassHolder().listGroupIds(ActivatedApp.STORE).size());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void openList() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screen's own permission question
        }
        activity.onActivationsRequested();
        until(this::listShown);
    }

    private boolean listShown() {
        return list() != null && list().getAdapter() != null
                && ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter() != null;
    }

    private void deleteFirst() {
        tokens().getView(0, null, list()).findViewById(R.id.tokencell_delete).performClick();
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_activations_list);
    }

    private TokenListAdapter tokens() {
        return (TokenListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
