/*
 * Declares binding a class key to a ComponentKey, returning a Binder.
 */
package app.binding2;

import app.binding.ComponentKey;

public interface Binder {
    Binder bind(Class key, ComponentKey componentKey);
}
