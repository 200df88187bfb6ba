/*
 * Robolectric tests that run AnnounceFailureTask and DeliverResultTask directly on an a0_2. The
 * a0_2 is built around a callbacks object that records what it is given in seen, and the tests
 * check the recorded values and their order.
 */
package api.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.a0_2;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import results.CompletionResult;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Shared record: a success appends the result and then sessionIds, and a failure appends its
     * ConnectionResult, so the indices show which callback ran.
     */
    private final List<Object> seen = new ArrayList<>();

    private final ResultCallbacks callbacks = new ResultCallbacks() {
        @Override public void onSuccess(IAccountAccessor result, Set sessionIds) { seen.add(result); seen.add(sessionIds); }
        @Override public void onFailure(ConnectionResult status) { seen.add(status); }
        @Override public void onProgress(int blobsReadCount) { }
    };

    @Test
    public void announceFailureHandsStatusFourToTheCallbacks() {
        new AnnounceFailureTask(new a0_2(callbacks, Collections.emptySet())).run();
        assertEquals(1, seen.size());
        // Exactly one entry means only onFailure ran, with error code 4.
        assertEquals(4, ((ConnectionResult) seen.get(0)).getErrorCode());
    }

    @Test
    public void deliverResultHandsTheOwnerItsResult() {
        Set scopes = Collections.singleton("scope");
        a0_2 owner = new a0_2(callbacks, scopes);
        IAccountAccessor account = new IAccountAccessor() {
            @Override public android.accounts.Account zzb() { return null; }
            @Override public android.os.IBinder asBinder() { return null; }
        };
        new DeliverResultTask(owner, new CompletionResult(new ConnectionResult(0), account)).run();
        assertSame(account, seen.get(0));
        // The set given to a0_2 comes back as sessionIds, checked by identity.
        assertSame(scopes, seen.get(1));

        // The same owner is reused, so the failure lands at index 2, after the two success
        // entries.
        new DeliverResultTask(owner, new CompletionResult(new ConnectionResult(8), null)).run();
        assertEquals(8, ((ConnectionResult) seen.get(2)).getErrorCode());
    }
}
