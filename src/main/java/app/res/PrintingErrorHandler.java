/*
 * A single shared failure listener, reached through INSTANCE, that only prints the exception's
 * stack trace. The private constructor prevents other instances.
 */
package app.res;

import com.google.android.gms.tasks.OnFailureListener;

public final class PrintingErrorHandler implements OnFailureListener {
    public static final PrintingErrorHandler INSTANCE;

    static {
        INSTANCE = new PrintingErrorHandler();
    }

    private PrintingErrorHandler() {
    }
    @Override
    public final void onFailure(Exception it) {
        it.printStackTrace();
    }
}
