/*
 * Passes its failure message to DependencyException's constructor.
 */
package app.di;

public class InjectionException extends DependencyException {

    public InjectionException(String failure) {
        super(failure);
    }

}
