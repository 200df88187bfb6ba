package app.binding;

/**
 * Names the component that app.binding2.Binder binds a class to.
 */
public interface ComponentKey {
}
