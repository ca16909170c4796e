package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus keyed by exact event type, where each handler runs on its own executor. Events
 * published before a() is called are held in a queue and replayed in order.
 */
class g implements Publisher, Subscriber {

    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();
    /**
     * Non-null only until a() runs. While it is set, publish queues events instead of dispatching
     * them.
     */
    @GuardedBy("this")
    private Queue<Event<?>> b = new ArrayDeque();
    private final Executor c;

    g(Executor executor) {
        this.c = executor;
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap, so callers can iterate it outside the
     * lock while handlers are added or removed. Returns an empty set when nobody subscribed to the
     * type.
     */
    private synchronized Set<Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.a.get(event.getType());
        if (concurrentHashMap == null) {
            return Collections.emptySet();
        }
        return concurrentHashMap.entrySet();
    }

    /**
     * The queue is detached under the lock and replayed outside it. Because b is now null, each
     * replayed publish dispatches directly. A second call does nothing.
     */
    final void a() {
        Queue queue;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The null check and the add share one lock, so no event can slip between a() detaching
        // the queue and dispatching it.
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Dispatch happens outside the lock. Handlers match event.getType() exactly, so
        // subscribers to a supertype are not called.
        for (Entry entry : a(event)) {
            ((Executor) entry.getValue()).execute(h.a(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.c, eventHandler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        // The per-type map is created on first subscribe. Subscribing the same handler again
        // replaces its executor.
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(cls)).put(eventHandler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.a.containsKey(cls)) {
            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.a.get(cls);
            concurrentHashMap.remove(eventHandler);
            // An empty per-type map is dropped, so later lookups take the empty-set path.
            if (concurrentHashMap.isEmpty()) {
                this.a.remove(cls);
            }
        }
    }
}
