// Stand-in for play-services-base's internal API call base class (decompiled name e0_2): a call of a given type.
package com.google.android.gms.common.api.internal;

public abstract class e0_2 {

    public final int callType;

    public e0_2(int callType) {
        this.callType = callType;
    }
}
