package app.di;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

class SetFactory implements Provider {
    static SetFactory of(Collection contributions) {
        // Requires contributions to actually be a Set. Any other collection throws
        // ClassCastException here.
        return new SetFactory((Set<Provider>)contributions);
    }

    /**
     * Providers contributing to this set; null once they have been resolved.
     */
    private volatile Set<Provider> contributions;

    /**
     * Non-null instances contributed to this set. If non-null, the set has already computed its
     * value.
     */
    private volatile Set resultSet;

    /**
     * Constructor for set factory.
     *
     * @param contributions list of all set-contributing providers.
     */
    @SuppressWarnings("unchecked")
    SetFactory(Collection contributions) {
        this.resultSet = null;
        // Copied into a concurrent set, so duplicate providers collapse and the caller's
        // collection is not kept.
        this.contributions = Collections.newSetFromMap(new ConcurrentHashMap<Provider, Boolean>());
        this.contributions.addAll(contributions);
    }

    /**
     * Resolves contributions into realized instances.
     */
    private synchronized void drainContributions() {
        Set drained = Collections.newSetFromMap(new ConcurrentHashMap<>());
        for (Provider contribution : contributions) {
            // Equal instances collapse into one. A provider returning null throws
            // NullPointerException, because ConcurrentHashMap rejects null keys.
            drained.add(contribution.get());
        }
        resultSet = drained;
        // After draining, addContribution adds instances straight into resultSet.
        contributions = null;
    }

    /**
     * Adds a contribution to the set. If the result is already available, it is directly added.
     *
     * @param contribution contributor to add.
     */
    synchronized void addContribution(Provider contribution) {
        if (resultSet == null) {
            contributions.add(contribution);
        } else {
            resultSet.add(contribution.get());
        }
    }

    /**
     * Resolves contributing providers and returns result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set get() {
        // This lock-free fast path relies on resultSet being volatile.
        if (resultSet != null)
        {
            // A read-only view over the live set, so later addContribution results show through
            // it.
            return Collections.unmodifiableSet(resultSet);
        }

        synchronized (this) {
            if (resultSet == null) {
                drainContributions();
            }
        }

        return Collections.unmodifiableSet(resultSet);
    }
}
