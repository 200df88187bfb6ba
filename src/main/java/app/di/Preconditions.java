/*
 * Null-check helper: checkNotNull returns its argument or throws a NullPointerException with no
 * message.
 */
package app.di;

final class Preconditions {

    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
