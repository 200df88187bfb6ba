/*
 * Declares a configure step that receives a Binder to register bindings on.
 */
package app.binding2;

public interface Initializer {
    void configure(Binder binder);
}
