/*
 * Memoizes a Provider. The first get calls the delegate once under a lock, caches the result and
 * drops the delegate. Later calls read the volatile cache without locking, and a private sentinel
 * lets a null result be cached too.
 */
package app.di;

import javax.inject.Provider;

public class DoubleCheck implements Provider {

    private static final Object UNINITIALIZED = new Object();

    private volatile Object value = UNINITIALIZED;
    private volatile Provider delegate;

    public DoubleCheck(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get() {
        Object priorResult = value;
        if (priorResult == UNINITIALIZED) {
            synchronized (this) {
                priorResult = value;
                if (priorResult == UNINITIALIZED) {
                    value = priorResult = delegate.get();
                    delegate = null;
                }
            }
        }
        return priorResult;
    }
}
