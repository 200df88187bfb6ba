// Stand-in for play-services-base's internal sign-in coordinator (decompiled name a0_2), which its jar
// ships only under another obfuscated name. It holds the ResultCallbacks that api/tasks report to.
package com.google.android.gms.common.api.internal;

import java.util.Set;

import api.tasks.ResultCallbacks;
import results.CompletionResult;

public class a0_2 {

    private final ResultCallbacks callbacks;
    private final Set scopes;

    public a0_2(ResultCallbacks callbacks, Set scopes) {
        this.callbacks = callbacks;
        this.scopes = scopes;
    }

    public static ResultCallbacks W1(a0_2 owner) {
        return owner.callbacks;
    }

    /** Hands a completed request to the owner's callbacks: its account on success, else its status. */
    public static void d2(a0_2 owner, CompletionResult completion) {
        if (completion.status.isSuccess()) {
            owner.callbacks.onSuccess(completion.account, owner.scopes);
        } else {
            owner.callbacks.onFailure(completion.status);
        }
    }
}
