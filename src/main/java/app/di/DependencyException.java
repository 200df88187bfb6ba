/*
 * An unchecked exception whose message describes a failed dependency.
 */
package app.di;

public class DependencyException extends RuntimeException {

    public DependencyException(String failure) {
        super(failure);
    }
}
