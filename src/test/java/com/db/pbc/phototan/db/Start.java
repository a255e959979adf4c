package com.db.pbc.phototan.db;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIWrapper;
import com.db.pbc.phototan.db.activities.pendingtransactions.PendingTransactionsActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import server.BankServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host, Robolectric, from the launcher intent through the
 * Application class and the manifest, and prints what the screen shows after the start and after
 * each step. It does the host's part only: it starts the activities the app asks for, shows the
 * system's permission question, and lets time pass.
 *
 * <pre>mvn -B -q test -Dtest=Start -Dsteps="allow; tap Start; type et_enter_pin=246810; back"</pre>
 *
 * Steps, separated by ';': {@code tap <text or id>}, {@code type <id or hint>=<text>},
 * {@code back}, {@code background [seconds]} (to the background, time passes, and back),
 * {@code offline} / {@code online} (the phone's network),
 * {@code launcher} (start the launcher again), {@code allow} / {@code deny} (answer the system's
 * permission question; as on Android, a permission denied twice is denied at once after that,
 * without a question), {@code wait [seconds]}, {@code finger [unknown]} (touch the fingerprint
 * sensor with the enrolled finger, or an unknown one), {@code scan <code text>} (puts a code before
 * the camera: the next camera frame shows it); with the bank's server stand-in (bank.server),
 * {@code bank <transaction text | deactivation | pending text | expire>} (what the bank hands out
 * for the newest activation; a code goes before the camera) and {@code push} (the user taps the
 * notification of a pending transaction), {@code app <transaction text | ->} (another app asks the app to
 * confirm a transaction, which the stand-in makes; "-": a request without one).
 */
@RunWith(RobolectricTestRunner.class)
// the app's clocks (the PIN logout timer) read System.currentTimeMillis: instrumented, they follow the host's clock
@Config(instrumentedPackages = "com.db.pbc.phototan.db.utils")
public class Start {

    private static final String PERMISSION_QUESTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** The other app of the app step: its package, and the request it sends (AppToAppRequest). */
    private static final String OTHER_APP = "other.app";
    private static final String OTHER_APP_REQUEST = "com.db.pbc.phototan.db://app2app?x-success=other.app://success"
            + "&x-error=other.app://error";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answeredRequest;
    /** How often the user denied each permission; after the second, the system asks no more. */
    private final Map<String, Integer> denials = new HashMap<>();
    private int toastsShown;
    /** The activity the other app started for a result, until it ends. */
    private ActivityController<? extends Activity> otherAppRequest;

    @Test
    public void run() throws Exception {
        fingerprintSensor();
        launch();
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                perform(step);
                print(step);
            }
        }
    }

    private void perform(String step) throws Exception {
        String[] parts = step.split("\\s+", 2);
        String argument = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "tap":
                clickable(find(argument, false)).performClick();
                break;
            case "type":
                int equals = argument.indexOf('=');
                View field = find(argument.substring(0, equals).trim(), true);
                ((EditText) field).setText(argument.substring(equals + 1));
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().get().onBackPressed();
                }
                break;
            case "background":
                ActivityController<? extends Activity> controller = top();
                leave(controller);
                RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
                pass(Duration.ofMillis((long) (seconds(argument, 1) * 1000)));
                controller.restart().resume();
                break;
            case "launcher":
                if (!stack.isEmpty()) {
                    leave(top());
                }
                launch();
                if (stack.size() > 1 && top().get().isFinishing()) {
                    settle();
                    top().restart().resume();
                }
                break;
            case "bank":
                bank(argument);
                break;
            case "app":
                otherApp(argument);
                break;
            case "push":
                // the user taps the notification of a pending transaction that the push client shows
                RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                        PendingTransactionsActivity.class).setType(PendingTransactionsActivity.NOTIFICATION_ACTIVITY_TAG)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "allow":
            case "deny":
                answer(parts[0].equals("allow"));
                break;
            case "offline":
            case "online":
                ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(
                        parts[0].equals("online") ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
                break;
            case "scan":
                QRCodeScannerSDKJNIWrapper.showCode(argument);
                break;
            case "wait":
                pass(Duration.ofMillis((long) (seconds(argument, 1) * 1000)));
                break;
            case "finger":
                try {
                    if (argument.equals("unknown")) {
                        sensor().authenticationFails();
                    } else {
                        sensor().authenticationSucceeds();
                    }
                } catch (IllegalStateException e) {
                    System.out.println(">> the fingerprint sensor is not listening");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
    }

    /**
     * What the bank's server stand-in (the bank.server setting) hands out for the app's newest
     * activation: "transaction <text>" and "deactivation" show their code to the camera, "pending
     * <text>" queues a pending transaction, "expire" ends the validity of those queued.
     */
    private void bank(String argument) throws Exception {
        String[] request = argument.split("\\s+", 2);
        String answer = askBank(request[0], request.length > 1 ? request[1] : "");
        if (request[0].equals("transaction") || request[0].equals("deactivation")) {
            QRCodeScannerSDKJNIWrapper.showCode(answer);
            answer = "a code before the camera";
        }
        System.out.println(">> the bank: " + answer);
    }

    private static String askBank(String request, String text) throws Exception {
        List<String> serials = DeviceRepositoryProvider.create().getSerials();
        return BankServer.ask(System.getProperty("bank.server"), request, serials.get(serials.size() - 1), text).trim();
    }

    /**
     * Another app asks the app to confirm a transaction: the bank's server stand-in makes its code
     * with the text for the newest activation ("-": the request holds none), the user is in the
     * other app, and the system starts the activity that the manifest gives for the request, for
     * a result, in front of it.
     */
    @SuppressWarnings("unchecked")
    private void otherApp(String text) throws Exception {
        Uri.Builder uri = Uri.parse(OTHER_APP_REQUEST).buildUpon();
        if (!text.equals("-")) {
            uri.appendQueryParameter("secure_message", askBank("transaction", text));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (found == null) {
            System.out.println(">> no activity answers the other app's request " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            leave(top());
        }
        otherAppRequest = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(found.activityInfo.name),
                intent);
        shadowOf(otherAppRequest.get()).setCallingPackage(OTHER_APP);
        stack.add(otherAppRequest);
        otherAppRequest.setup();
    }

    /** What the activity the other app started sets as its result, when it ends. */
    private static void answerOtherApp(Activity activity) {
        int code = shadowOf(activity).getResultCode();
        Intent answer = shadowOf(activity).getResultIntent();
        StringBuilder out = new StringBuilder(">> the app answers the other app: result ").append(
                code == Activity.RESULT_OK ? "OK" : code == Activity.RESULT_CANCELED ? "CANCELED" : code);
        if (answer != null) {
            out.append(", action ").append(answer.getAction()).append(", data ").append(answer.getDataString());
            Bundle extras = answer.getExtras();
            for (String key : extras != null ? extras.keySet() : new ArrayList<String>()) {
                out.append(", ").append(key).append('=').append(extras.get(key));
            }
        }
        System.out.println(out);
    }

    /** The device's fingerprint sensor, with one finger enrolled and its install-time permission. */
    private static void fingerprintSensor() {
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
    }

    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    private static double seconds(String argument, double fallback) {
        return argument.isEmpty() ? fallback : Double.parseDouble(argument);
    }

    private void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        stack.add(controller);
        controller.setup();
        settle();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Whether the host has moved the activity this far in its life cycle (and not back below it). */
    private static boolean atLeast(ActivityController<? extends Activity> controller, Lifecycle.State state) {
        return ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState().isAtLeast(state);
    }

    /** The activity leaves the screen: paused if it is resumed, then stopped if it is started. */
    private static void leave(ActivityController<? extends Activity> controller) {
        if (atLeast(controller, Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (atLeast(controller, Lifecycle.State.STARTED)) {
            controller.stop();
        }
    }

    /**
     * Lets the app work until it is quiet: the main looper runs, background threads get real
     * time, started activities are started and finished ones destroyed.
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long start = quietSince;
        while (System.currentTimeMillis() - quietSince < 800 && System.currentTimeMillis() - start < 20000) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            busy |= startNextActivity() | finishActivities() | answerBlocked();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass on the app's clock, and as much real time for its threads. */
    private void pass(Duration duration) throws Exception {
        long end = System.currentTimeMillis() + Math.min(duration.toMillis(), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean startNextActivity() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        if (PERMISSION_QUESTION.equals(intent.getAction())) {
            return true;
        }
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(application.getPackageName())) {
            System.out.println(">> the app opens outside itself: " + intent);
            return true;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : top();
        // as on Android, the resumed activity pauses, finishing or not, before the next one resumes
        if (previous != null && atLeast(previous, Lifecycle.State.RESUMED)) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (previous != null && !previous.get().isFinishing()) {
            leave(previous);
        }
        return true;
    }

    private boolean finishActivities() {
        boolean finished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                leave(controller);
                controller.destroy();
                stack.remove(i);
                finished = true;
                boolean otherAppInFront = controller == otherAppRequest;
                if (otherAppInFront) {
                    answerOtherApp(controller.get());
                    otherAppRequest = null;
                }
                if (wasTop && !otherAppInFront && !stack.isEmpty() && !top().get().isFinishing()) {
                    top().restart().resume();
                }
            }
        }
        return finished;
    }

    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request == null) {
            throw new IllegalStateException("no permission question is open");
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                // As Android does: after a first denial the app may explain, after a second it may not.
                int denied = denials.merge(permission, 1, Integer::sum);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setShouldShowRequestPermissionRationale(permission, denied == 1);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Activity activity = top().get();
        top().pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        top().resume();
    }

    /** The system denies at once, without asking, what the user has denied twice. */
    private boolean answerBlocked() {
        ShadowActivity.PermissionsRequest request = pendingRequest();
        if (request == null) {
            return false;
        }
        for (String permission : request.requestedPermissions) {
            if (denials.getOrDefault(permission, 0) < 2) {
                return false;
            }
        }
        answer(false);
        return true;
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        if (stack.isEmpty()) {
            return null;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top().get()).getLastRequestedPermission();
        return request == answeredRequest ? null : request;
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private Dialog topDialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().get().getWindow().getDecorView());
        return roots;
    }

    /** The first shown view, dialogs first, whose id, text, hint or description is the target. */
    private View find(String target, boolean editable) {
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots()) {
                View found = find(root, target, editable, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no view shows \"" + target + "\"");
    }

    private View find(View view, String target, boolean editable, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if ((!editable || view instanceof EditText) && matches(view, exact ? target : null, target.toLowerCase())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, editable, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** With an exact target: the id, or the whole text, hint or description; else a part of the text. */
    private static boolean matches(View view, String exact, String part) {
        List<String> shown = new ArrayList<>();
        if (view instanceof TextView) {
            shown.add(String.valueOf(((TextView) view).getText()).trim());
            shown.add(String.valueOf(((TextView) view).getHint()).trim());
        }
        shown.add(String.valueOf(view.getContentDescription()));
        for (String text : shown) {
            if (exact != null ? exact.equalsIgnoreCase(text) : !text.isEmpty() && text.toLowerCase().contains(part)) {
                return true;
            }
        }
        return exact != null && exact.equals(idName(view));
    }

    private static View clickable(View view) {
        View current = view;
        while (current != null && !current.isClickable()) {
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return current != null ? current : view;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 == 0) {
            // no id, or one made at run time, which names no resource
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print(String label) {
        StringBuilder out = new StringBuilder("\n=== after: ").append(label).append('\n');
        if (stack.isEmpty()) {
            out.append("the app shows no screen\n");
        } else if (!atLeast(top(), Lifecycle.State.STARTED)) {
            out.append("the other app is in front; the app is in the background (step: launcher)\n");
        } else {
            Activity activity = top().get();
            out.append("activity: ").append(activity.getClass().getSimpleName())
                    .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
            if (activity instanceof FragmentActivity) {
                List<String> names = new ArrayList<>();
                fragments(((FragmentActivity) activity).getSupportFragmentManager(), names);
                out.append("fragments: ").append(names.isEmpty() ? "none" : String.join(", ", names)).append('\n');
            }
            for (Dialog dialog : dialogs()) {
                out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
                views(dialog.getWindow().getDecorView(), out);
            }
            out.append("screen:\n");
            views(activity.getWindow().getDecorView(), out);
            ShadowActivity.PermissionsRequest request = pendingRequest();
            if (request != null) {
                out.append("system asks: allow ").append(String.join(", ", request.requestedPermissions))
                        .append("? (steps: allow, deny)\n");
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
    }

    private static void fragments(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible() || fragment.isAdded() && fragment.getView() == null && fragment.isResumed()) {
                names.add(fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager(), names);
            }
        }
    }

    private static void views(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String line = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = String.valueOf(text.getText()).trim();
            if (view instanceof EditText) {
                line = "field" + (text.getHint() != null ? " (" + text.getHint() + ")" : "") + ": \"" + shown + "\""
                        + (text.getError() != null ? "  error: " + text.getError() : "");
            } else if (!shown.isEmpty()) {
                line = (view.isClickable() ? "button: " : "") + shown.replace("\n", " / ");
            }
            if (view instanceof CompoundButton) {
                line = (line == null ? "" : line + " ") + (((CompoundButton) view).isChecked() ? "[on]" : "[off]");
            }
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            line = "web page: " + ((WebView) view).getUrl();
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            line = "image: " + view.getContentDescription();
        }
        if (line != null) {
            out.append("  ").append(line).append(id != null ? "   #" + id : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), out);
            }
        }
    }
}
