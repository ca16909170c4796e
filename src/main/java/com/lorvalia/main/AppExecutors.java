/*
 * Holds three executors that callers hand work to: one thread for disk tasks, a fixed pool of
 * three threads for network tasks, and one that posts to the Android main thread. The public
 * constructor builds all three, the private one only stores them, and each getter returns the same
 * instance every time.
 */
package com.lorvalia.main;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * One worker thread, so disk tasks run one at a time in the order they were submitted.
     */
    private final Executor diskIO;

    private final Executor networkIO;

    private final Executor mainThread;

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new HandlerExecutor());
    }

    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    private static class HandlerExecutor implements Executor {

        private Handler mainThreadHandler;

        HandlerExecutor() {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // The runnable is queued on the main looper and runs later on the UI thread, not
            // inside execute.
            mainThreadHandler.post(command);
        }

    }

}
