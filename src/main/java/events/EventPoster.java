/*
 * Accepts an event for whatever delivery its implementation performs.
 */
package events;

public interface EventPoster {
    void post(Event event);
}
