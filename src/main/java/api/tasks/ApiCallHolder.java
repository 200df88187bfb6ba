package api.tasks;

import com.google.android.gms.common.api.internal.e0_2;

import com.google.android.gms.common.api.GoogleApi;

public final class ApiCallHolder {
    public final com.google.android.gms.common.api.internal.e0_2 call;

    public final int requestId;

    public final GoogleApi listenerHolder;

    public ApiCallHolder(e0_2 call, int requestId, GoogleApi listenerHolder) {
        this.call = call;
        this.requestId = requestId;
        this.listenerHolder = listenerHolder;
    }

}
