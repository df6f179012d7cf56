/*
 * Runs blocking waits on AsyncTask background threads and reports completion through callbacks,
 * which AsyncTask delivers in onPostExecute on the main thread. Latch waits go through
 * LatchAwaiter, whose background result is null for an untimed wait and a Boolean for a timed one;
 * onPostExecute uses that to choose which callback to run. Condition waits poll a supplier every
 * 200 ms. The collection overload instead blocks the calling thread on a cached thread pool.
 */
package com.alremex.common.utils;

import android.os.AsyncTask;

import com.alremex.common.GenericCallback;
import com.alremex.common.SimpleCallback;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncUtils {
    public static void await(CountDownLatch latch, Runnable whenFinished) {
        new LatchAwaiter(latch, whenFinished).execute();
    }

    /**
     * A positive seconds value makes the wait timed, and the callback then receives true if the
     * latch reached zero within that time, false if the time ran out.
     */
    public static void await(CountDownLatch latch, long seconds, GenericCallback<Boolean> callback) {
        new LatchAwaiter(latch, seconds, callback).execute();
    }

    public static void await(BooleanSupplier checker, SimpleCallback callback) {
        new ConditionAwaiter(callback).execute(checker);
    }

    public interface BooleanSupplier {
        boolean getAsBoolean();
    }

    private static class LatchAwaiter extends AsyncTask<Void, Void, Boolean> {
        private final CountDownLatch countDownLatch;
        private long seconds;
        private Runnable whenFinished;
        private GenericCallback<Boolean> countedDown;

        private LatchAwaiter(CountDownLatch countDownLatch, Runnable whenFinished) {
            this.countDownLatch = countDownLatch;
            this.whenFinished = whenFinished;
        }

        private LatchAwaiter(CountDownLatch countDownLatch, long seconds, GenericCallback<Boolean> callback) {
            this.countDownLatch = countDownLatch;
            this.seconds = seconds;
            this.countedDown = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Null is left in place on the untimed path, and onPostExecute reads null as the
            // signal to run the Runnable instead of the Boolean callback.
            Boolean result = null;
            try {
                if(seconds > 0) {
                    result = countDownLatch.await(seconds, TimeUnit.SECONDS);
                } else {
                    countDownLatch.await();
                }
            } catch (InterruptedException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean ran) {
            // Null marks the untimed wait, built by the Runnable constructor.
            if(ran == null) {
                whenFinished.run();
            } else {
                countedDown.done(ran);
            }
        }
    }

    private static class ConditionAwaiter extends AsyncTask<BooleanSupplier, Void, Void> {
        private final SimpleCallback callback;

        ConditionAwaiter(SimpleCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(BooleanSupplier... params) {
            BooleanSupplier checker = params[0];
            // Holding this task's monitor is required for wait(200), which pauses between polls;
            // an interrupt is swallowed and polling simply continues until the checker returns
            // true.
            synchronized(this) {
                while(!checker.getAsBoolean()) {
                    try {
                        wait(200);
                    } catch (InterruptedException e) {
                    }
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.callback.done();
        }
    }

    /**
     * Blocks the caller until every task has finished, so it must not run on the main thread; an
     * interrupt yields null instead of a list.
     */
    public static <T> List<Future<T>> await(Collection<? extends Callable<T>> tasks) {
        ExecutorService service = Executors.newCachedThreadPool();

        List<Future<T>> result = null;
        try {
            result = service.invokeAll(tasks);
        } catch (InterruptedException e) {
        }

        return result;
    }
}
