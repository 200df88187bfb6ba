/*
 * Immutable holder that pairs a zai call with an int request ID and a GoogleApi; all three fields
 * are public, final and set once.
 */
package api.tasks;

import com.google.android.gms.common.api.internal.zai;

import com.google.android.gms.common.api.GoogleApi;

public final class ApiCallHolder {
    public final zai call;

    public final int requestId;

    public final GoogleApi api;

    public ApiCallHolder(zai call, int requestId, GoogleApi api) {
        this.call = call;
        this.requestId = requestId;
        this.api = api;
    }

}
