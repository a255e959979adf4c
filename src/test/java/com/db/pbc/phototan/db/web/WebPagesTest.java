package com.db.pbc.phototan.db.web;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.db.pbc.phototan.db.ActivatedApp;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.dataprivacy.DataPrivacyActivity;
import com.db.pbc.phototan.db.activities.help.HelpActivity;
import com.db.pbc.phototan.db.activities.imprint.ImprintActivity;
import com.db.pbc.phototan.db.ui.error.ImportantNoticeErrorFragment;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void eachPageOpensItsLocalPage() throws Exception {
        assertEquals("file:///android_asset/help_not_activated.html", loaded(HelpActivity.class));
        ActivatedApp.activate(ActivatedApp.PIN);
        assertEquals("file:///android_asset/help_activated.html", loaded(HelpActivity.class));
        assertEquals("file:///android_asset/imprint.html", loaded(ImprintActivity.class));
        assertEquals("file:///android_asset/data_privacy.html", loaded(DataPrivacyActivity.class));
        RuntimeEnvironment.getApplication().getAssets().open("help_not_activated.html").close();
    }

    @Test
    public void withoutAConnectionEachShowsTheOfflineNotice() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        for (Class<? extends BaseWebActivity<?>> page : pages()) {
            FragmentActivity activity = (FragmentActivity) Robolectric.setupActivity(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cl_web_view_layout)
                    instanceof ImportantNoticeErrorFragment);
            assertNull(((WebView) activity.findViewById(R.id.wv_content)).getUrl());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends BaseWebActivity<?>>[] pages() {
        return new Class[] {HelpActivity.class, ImprintActivity.class, DataPrivacyActivity.class};
    }

    private static String loaded(Class<? extends Activity> page) {
        Activity activity = Robolectric.setupActivity(page);
        return ((WebView) activity.findViewById(R.id.wv_content)).getUrl();
    }
}
