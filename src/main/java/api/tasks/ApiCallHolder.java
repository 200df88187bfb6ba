package api.tasks;

import com.google.android.gms.common.api.internal.e0_2;

import api.ApiClient;

public final class ApiCallHolder {
    public final com.google.android.gms.common.api.internal.e0_2 call;

    public final int requestId;

    public final api.ApiClient listenerHolder;

    public ApiCallHolder(e0_2 call, int requestId, ApiClient listenerHolder) {
        this.call = call;
        this.requestId = requestId;
        this.listenerHolder = listenerHolder;
    }

}
