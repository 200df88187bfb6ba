/*
 * Abstract zai subtype: the constructor passes callType straight to zai, and subclasses answer
 * isSatisfied and getRequiredFeatures for a given zabq client.
 */
package api.tasks;

import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zai;

import com.google.android.gms.common.Feature;

public abstract class FeatureApiCall extends zai {
    public FeatureApiCall(int callType) {
        super(callType);
    }

    public abstract boolean isSatisfied(zabq client);

    public abstract Feature[] getRequiredFeatures(zabq client);

}
