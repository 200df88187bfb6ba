package api.tasks;

import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;

public final class RegistrationHolder {

    public final RegisterListenerMethod register;

    public final UnregisterListenerMethod unregisterKey;

    public final Runnable unregisterTask;

    public RegistrationHolder(RegisterListenerMethod register, UnregisterListenerMethod unregisterKey, Runnable unregisterTask) {
        this.register = register;

        this.unregisterKey = unregisterKey;

        this.unregisterTask = unregisterTask;
    }

}
