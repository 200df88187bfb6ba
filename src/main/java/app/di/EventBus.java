/*
 * Delivers events to subscribers keyed by event class, running each delivery on the executor
 * chosen at subscription. Events posted before flushPending are held in a queue. flushPending
 * releases them in posting order and switches the bus to immediate delivery. The subscriber map
 * and the queue reference are guarded by the instance lock, while delivery runs outside it.
 */
package app.di;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import events.Event;
import events.EventPoster;
import events.Subscriber;
import events.SubscriptionRegistry;

/**
 * Hands posted events to the subscribers registered for an event type, each on its own executor.
 */
class EventBus implements EventPoster, SubscriptionRegistry {

    // Subscribers per event type, each mapped to the executor it is notified on.
    private final Map<Class, ConcurrentHashMap<Subscriber, Executor>> subscribers = new HashMap<>();

    /**
     * Non-null means events are still held back; flushPending sets it to null and nothing shown
     * restores it.
     */
    private Queue<Event> pendingEvents = new ArrayDeque<>();

    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    private synchronized Set<Map.Entry<Subscriber, Executor>> subscribersFor(Event event) {
        Map<Subscriber, Executor> handlers = subscribers.get(event.getType());
        // Returns the live entry set of the type's ConcurrentHashMap, which is iterated after the
        // lock is released, so a concurrent subscription may or may not be seen by an ongoing
        // post.
        return handlers == null ? Collections.<Subscriber, Executor>emptyMap().entrySet() : handlers.entrySet();
    }

    @Override
    public void subscribe(Class type, Subscriber subscriber) {
        subscribeOn(type, executor, subscriber);
    }

    public synchronized void subscribeOn(Class type, Executor executor, Subscriber subscriber) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        if (!subscribers.containsKey(type)) {
            subscribers.put(type, new ConcurrentHashMap<Subscriber, Executor>());
        }
        // Subscribing the same subscriber again for a type replaces its executor, so it is
        // notified once rather than twice.
        subscribers.get(type).put(subscriber, executor);
    }

    /**
     * Posts an event to all subscribers, or queues it while pending events are still held back.
     */
    public void post(Event event) {
        Preconditions.checkNotNull(event);

        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        for (Map.Entry<Subscriber, Executor> subscriber : subscribersFor(event)) {
            DeliveryTask deliveryTask = new DeliveryTask(subscriber, event);
            subscriber.getValue().execute(deliveryTask);
        }
    }

    void flushPending() {
        Iterable<Event> toSend = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                // Detaches the queue under the lock, then reposts outside it; pendingEvents is
                // already null, so each repost goes straight to delivery.
                toSend = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (toSend != null) {
            for (Event event : toSend) {
                post(event);
            }
        }
    }

    public static void deliver(Map.Entry<Subscriber, Executor> subscriber, Event event) {
        subscriber.getKey().onEvent(event);
    }
}
