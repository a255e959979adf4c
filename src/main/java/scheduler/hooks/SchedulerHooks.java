/*
 * Lets optional handlers replace schedulers at creation and at lookup. initScheduler either calls
 * the given Callable itself or hands it to the init handler, and rejects a null result in both
 * cases. hookScheduler passes a scheduler through the lookup handler, or returns it unchanged when
 * none is set. Each handler field is read once into a local, so the null check and the call see
 * the same value.
 */
package scheduler.hooks;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SchedulerHooks {

    // Optional handlers; when unset, schedulers are used as they are.
    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;

    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    /**
     * Any Throwable from the handler is rethrown through Exceptions.propagate, so callers see only
     * unchecked exceptions.
     */
    static <T, R> R applyHandler(Function<T, R> objectR, T t) {
        try {
            return objectR.apply(t);
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
    }

    static Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> value, Callable<Scheduler> schedulerCallable) {
        Scheduler r = applyHandler(value, schedulerCallable);
        return Objects.requireNonNull(r, "Scheduler Callable returned null");
    }

    static Scheduler callScheduler(Callable<Scheduler> schedulerCallable) {
        try {
            Scheduler scheduler = schedulerCallable.call();
            if (scheduler != null) {
                return scheduler;
            }
            // This NullPointerException is caught just below and rethrown by propagate.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> schedulerCallable) {
        Objects.requireNonNull(schedulerCallable, "scheduler == null");
        Function<Callable<Scheduler>, Scheduler> objectScheduler = initHandler;
        return objectScheduler == null ? callScheduler(schedulerCallable) : applyInitHandler(objectScheduler, schedulerCallable);
    }

    public static Scheduler hookScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> objectScheduler = schedulerHandler;
        return objectScheduler == null ? scheduler : applyHandler(objectScheduler, scheduler);
    }
}
