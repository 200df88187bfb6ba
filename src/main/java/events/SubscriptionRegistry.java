/*
 * Registers a subscriber to be told about events of the given class type.
 */
package events;

public interface SubscriptionRegistry {
    void subscribe(Class type, Subscriber subscriber);
}
