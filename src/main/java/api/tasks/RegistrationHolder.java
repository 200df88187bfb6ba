/*
 * Immutable holder bundling a register method, an unregister method and a Runnable; each field is
 * final, stored exactly as passed, with no null checks.
 */
package api.tasks;

import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;

public final class RegistrationHolder {

    public final RegisterListenerMethod register;

    public final UnregisterListenerMethod unregister;

    /**
     * Only stored here; running it is left to whichever code reads this holder.
     */
    public final Runnable unregisterTask;

    public RegistrationHolder(RegisterListenerMethod register, UnregisterListenerMethod unregister, Runnable unregisterTask) {
        this.register = register;

        this.unregister = unregister;

        this.unregisterTask = unregisterTask;
    }

}
