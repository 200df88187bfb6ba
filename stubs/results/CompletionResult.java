// Stand-in for play-services-base's internal sign-in response (decompiled as results.CompletionResult):
// the request's status and, on success, the account it resolved.
package results;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;

public class CompletionResult {

    public final ConnectionResult status;
    public final IAccountAccessor account;

    public CompletionResult(ConnectionResult status, IAccountAccessor account) {
        this.status = status;
        this.account = account;
    }
}
