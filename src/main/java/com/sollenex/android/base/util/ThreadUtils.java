package com.sollenex.android.base.util;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Process-wide workers for running code in the background or on the main thread. Each task gets a
 * worker of its own, so background tasks run in parallel; the returned subscription cancels that
 * one task (and stops a periodic one).
 */
public class ThreadUtils {

    public static final ThreadWorker BackgroundScheduler = new ThreadWorker(Schedulers.io());
    public static final ThreadWorker MainThreadScheduler = new ThreadWorker(AndroidSchedulers.mainThread());

    // The same two workers under the names other callers use.
    public static final ThreadWorker backgroundScheduler = BackgroundScheduler;
    public static final ThreadWorker BACKGROUND_SCHEDULER = BackgroundScheduler;
    public static final ThreadWorker BACKGROUND = BackgroundScheduler;
    public static final ThreadWorker SCHEDULER = BackgroundScheduler;
    public static final ThreadWorker backgroundWorker = BackgroundScheduler;
    public static final ThreadWorker background = BackgroundScheduler;
    public static final ThreadWorker mainThreadScheduler = MainThreadScheduler;
    public static final ThreadWorker MAIN = MainThreadScheduler;
    public static final ThreadWorker mainWorker = MainThreadScheduler;
    public static final ThreadWorker uiWorker = MainThreadScheduler;
    public static final ThreadWorker main = MainThreadScheduler;

    /**
     * A worker shared by the whole app: unsubscribing it does nothing, only the subscriptions of
     * single tasks cancel.
     */
    public static class ThreadWorker extends Scheduler.Worker {

        private final Scheduler scheduler;

        ThreadWorker(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public Subscription schedule(final Action0 action) {
            final Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(new Action0() {
                @Override
                public void call() {
                    try {
                        action.call();
                    } finally {
                        worker.unsubscribe();
                    }
                }
            });
            return worker;
        }

        @Override
        public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
            final Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(new Action0() {
                @Override
                public void call() {
                    try {
                        action.call();
                    } finally {
                        worker.unsubscribe();
                    }
                }
            }, delayTime, unit);
            return worker;
        }

        /**
         * Runs the action after the initial delay and then every period, on one worker, until the
         * subscription is unsubscribed.
         */
        @Override
        public Subscription schedulePeriodically(Action0 action, long initialDelay, long period, TimeUnit unit) {
            Scheduler.Worker worker = scheduler.createWorker();
            worker.schedulePeriodically(action, initialDelay, period, unit);
            return worker;
        }

        /** The same for a plain Runnable. */
        public Subscription schedulePeriodically(final Runnable task, long initialDelay, long period, TimeUnit unit) {
            return schedulePeriodically((Action0) task::run, initialDelay, period, unit);
        }

        public Subscription scheduleAtFixedRate(Action0 action, long initialDelay, long period, TimeUnit unit) {
            return schedulePeriodically(action, initialDelay, period, unit);
        }

        public Subscription execute(Action0 action) {
            return schedule(action);
        }

        public Subscription run(Action0 action) {
            return schedule(action);
        }

        public Subscription post(final Runnable runnable) {
            return schedule(new Action0() {
                @Override
                public void call() {
                    runnable.run();
                }
            });
        }

        public Subscription postDelayed(Action0 action, long delay, TimeUnit unit) {
            return schedule(action, delay, unit);
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isUnsubscribed() {
            return false;
        }
    }
}
