/*
 * Provides one shared Android main-thread scheduler that posts asynchronous messages. It is built
 * through SchedulerHooks.initScheduler at class load and passed through hookScheduler on every
 * mainThread call.
 */
package scheduler.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import scheduler.hooks.SchedulerHooks;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD = SchedulerHooks.initScheduler(()
            -> MainHolder.mainScheduler);

    public static Scheduler mainThread() {
        return SchedulerHooks.hookScheduler(MAIN_THREAD);
    }

    private static final class MainHolder {
        static final Scheduler mainScheduler
                = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }
}
