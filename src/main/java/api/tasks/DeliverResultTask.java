/*
 * Runnable that captures an a0_2 owner and a CompletionResult, then hands both to the static
 * a0_2.d2 when it runs, on whatever thread the caller chooses.
 */
package api.tasks;

import com.google.android.gms.common.api.internal.a0_2;

import results.CompletionResult;

final class DeliverResultTask implements Runnable {
    final a0_2 owner;
    final CompletionResult completion;

    DeliverResultTask(a0_2 owner, CompletionResult completion) {
        this.owner = owner;
        this.completion = completion;
    }

    @Override
    public final void run() {
        a0_2.d2(owner, completion);
    }

}
