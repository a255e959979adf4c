/*
 * Sets up process-wide services when the app starts: a monitoring agent, crash reporting, the QR
 * scanner library and a global RxJava error handler. It also registers a screen on/off receiver,
 * publishes the instance as a static singleton, clears a stored auth token and creates the
 * activation controller that screens fetch with getFrameworkInitializer. A screen-off broadcast
 * and a UI-hidden memory trim both mark ActivationTracker as having been in the background.
 */
package com.db.pbc.phototan.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.db.pbc.phototan.db.session.AuthTokenCleaner;
import com.db.pbc.phototan.db.core.environment.ActivationTracker;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QrCodeScannerSdkLoader;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import libs.crash.CrashReporting;
import libs.monitoring.agent.runtime.AgentConfiguration;
import libs.monitoring.agent.runtime.Instrumentation;
import timber.log.Timber;

public class Application extends androidx.multidex.MultiDexApplication {

    private static final String APP_DYNAMICS_COLLECTOR_URL = "https://col.eum-appdynamics.com";
    private static final String APP_DYNAMICS_SCREENSHOT_URL = "https://image.eum-appdynamics.com";

    /**
     * Assigned partway through onCreate and null until then, so getInstance and getContext must
     * not be used before that point.
     */
    private static Application application;

    /**
     * Created once, at the end of onCreate. AppToAppMainActivity, for example, passes it to its
     * presenter's initialize.
     */
    private ActivationProvider.ActivationController dpAppsFrameworkInitializer;

    public static Application getInstance() {
        return application;
    }

    private void initAppDynamics() {
        Instrumentation.start(AgentConfiguration.builder()
                .withContext(getApplicationContext())
                .withAppKey("YOUR_APPDYNAMICS_APP_KEY")
                .withCollectorURL(APP_DYNAMICS_COLLECTOR_URL)
                .withScreenshotURL(APP_DYNAMICS_SCREENSHOT_URL)
                .build());
    }

    private void initRxErrorHandler() {
        // Without a handler, RxJava passes errors it cannot deliver, such as those raised after
        // disposal, to the thread's uncaught-exception handler, which crashes the app; here they
        // are only logged.
        RxJavaPlugins.setErrorHandler(e1 -> Timber.e(e1, "UndeliverableException thrown by Rx"));
    }

    private void initNothing() {

    }

    private void initCrashReporting() {
        CrashReporting.init(this);
    }

    private void registerScreenReceiver() {
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts are only received by receivers registered at runtime; this one
        // is tied to the application object, so it lasts as long as the process.
        registerReceiver(new ScreenReceiver(), intentfilter);
    }

    public Context getContext() {
        // Reads the static field rather than this, so it only works once onCreate has assigned
        // that field.
        return application.getApplicationContext();
    }

    public ActivationProvider.ActivationController getFrameworkInitializer() {
        return this.dpAppsFrameworkInitializer;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initNothing();

        initAppDynamics();

        registerScreenReceiver();

        initCrashReporting();

        QrCodeScannerSdkLoader.load();

        initRxErrorHandler();

        // Must come before the ActivationProvider.create call below, because getContext reads this
        // static field.
        Application.application = (Application) this;

        AuthTokenCleaner.clearAuthToken(this);

        dpAppsFrameworkInitializer = ActivationProvider.create(getContext());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // the UI is no longer visible, so the app counts as backgrounded
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            synchronized (this) {
                ActivationTracker.getInstance().setWasInBackground(true);
            }
        }
    }

    private final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCREEN_ON and SCREEN_OFF pass the filter, so getAction is non-null here; screen
            // off is treated like the UI-hidden trim level and sets the same background flag.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                synchronized (this) {
                    ActivationTracker.getInstance().setWasInBackground(true);
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            }
        }
    }
}
