package events;

/**
 * An event of a given type with its payload, as EventBus hands it to the subscribers of that type.
 */
public class Event {

    /**
     * Subscribers are picked by this class; the payload is not checked against it.
     */
    private final Class type;
    private final Object payload;

    public Event(Class type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
