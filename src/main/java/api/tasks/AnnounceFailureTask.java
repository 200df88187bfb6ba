/*
 * Runnable that, when run, passes a new ConnectionResult built from code 4 to onFailure of
 * whatever a0_2.W1 returns for the stored owner.
 */
package api.tasks;

import com.google.android.gms.common.api.internal.a0_2;

import com.google.android.gms.common.ConnectionResult;

final class AnnounceFailureTask implements Runnable {
    final a0_2 owner;

    AnnounceFailureTask(a0_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        a0_2.W1(owner).onFailure(new ConnectionResult(4));
    }

}
