/*
 * Packages one subscriber entry, with its executor, and one event as a Runnable, so an executor
 * can later run EventBus.deliver on exactly that pair.
 */
package app.di;

import java.util.Map;
import java.util.concurrent.Executor;

import events.Event;
import events.Subscriber;

class DeliveryTask implements Runnable {

    private final Map.Entry<Subscriber, Executor> subscriber;
    private final Event event;

    DeliveryTask(Map.Entry<Subscriber, Executor> subscriber, Event event) {
        this.subscriber = subscriber;
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.deliver(subscriber, event);
    }
}
