/*
 * Callback contract with three outcomes: success with an account accessor and a raw Set, failure
 * with a ConnectionResult, and progress as an int count.
 */
package api.tasks;

import java.util.Set;

import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.ConnectionResult;

public interface ResultCallbacks {
    void onSuccess(IAccountAccessor result, Set sessionIds);

    void onFailure(ConnectionResult status);

    void onProgress(int blobsReadCount);

}
