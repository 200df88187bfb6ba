package api.tasks;

import com.google.android.gms.common.api.internal.e_2;
import com.google.android.gms.common.api.internal.h_2;

public final class RegistrationHolder {

    public final com.google.android.gms.common.api.internal.e_2 register;

    public final h_2 unregisterKey;

    public final Runnable unregisterTask;

    public RegistrationHolder(e_2 register, h_2 unregisterKey, Runnable unregisterTask) {
        this.register = register;

        this.unregisterKey = unregisterKey;

        this.unregisterTask = unregisterTask;
    }

}
