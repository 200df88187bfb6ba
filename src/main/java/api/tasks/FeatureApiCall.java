package api.tasks;

import com.google.android.gms.common.api.internal.e0_2;
import com.google.android.gms.common.api.internal.q_2;

import com.google.android.gms.common.Feature;

public abstract class FeatureApiCall extends e0_2 {
    public FeatureApiCall(int callType) {
        super(callType);
    }

    public abstract boolean isSatisfied(q_2 client);

    public abstract Feature[] getRequiredFeatures(q_2 client);

}
