package com.lorvalia.main;

import androidx.lifecycle.LiveData;

import com.lorvalia.main.db.AppDatabase;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/** Runs Room calls off the main thread and waits for LiveData; drops the singletons after a test. */
public final class DbTestSupport {

    public static <T> T onDisk(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    public static <T> T await(LiveData<T> live, Predicate<T> until) throws InterruptedException {
        live.observeForever(value -> { });
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (until.test(live.getValue())) {
                return live.getValue();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("LiveData never reached the expected value: " + live.getValue());
    }

    public static void reset() throws Exception {
        drop(true);
    }

    /**
     * Drops the singletons without closing the database, as a new process would. A thread of the
     * earlier test's app may still be opening it, and Room 2.2's close would deadlock with that.
     */
    public static void forget() throws Exception {
        drop(false);
    }

    private static void drop(boolean close) throws Exception {
        for (Class<?> c : new Class<?>[]{AppDatabase.class, DataRepository.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            Object instance = f.get(null);
            if (close && instance instanceof AppDatabase) {
                ((AppDatabase) instance).close();
            }
            f.set(null, null);
        }
    }
}
