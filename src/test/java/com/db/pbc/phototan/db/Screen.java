package com.db.pbc.phototan.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's screens in a test: lets the main looper run while the app's threads work, starts the
 * screen the app asks for, and reads what a screen shows.
 */
public final class Screen {

    private Screen() {
    }

    /** Home as the app opens it for a user signed in with the PIN, once it has registered for push. */
    public static HomeActivity home(Intent intent) throws InterruptedException {
        PinLogoutTimer.getInstance().grantAuthorisation();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> new PushPreferences(home).isPushRegistered());
        return home;
    }

    /** Lets the app's time and as much real time pass, for its threads, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not come");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, without moving the app's clock, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Starts the next screen of this type that the app asks for (others asked for are dropped). */
    public static <A extends Activity> A started(Class<A> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next[0] = intent;
            return intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The texts the activity's window and its shown dialog show, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text(dialog.getWindow().getDecorView(), out);
        }
        text(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void text(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
