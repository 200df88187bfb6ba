/*
 * Receives events through onEvent, one call per event delivered to it.
 */
package events;

public interface Subscriber {
    void onEvent(Event event);
}
