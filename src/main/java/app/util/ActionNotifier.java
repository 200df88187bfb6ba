package app.util;

/**
 * Tells a listener that an action (such as an ad being shown and closed) is over.
 */
public interface ActionNotifier {

    interface Listener {
        /**
         * Called when the action is over; it carries no result.
         */
        void onAction();
    }
}
