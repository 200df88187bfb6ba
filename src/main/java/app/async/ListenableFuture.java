/*
 * Extends Future with a method that registers a Runnable along with the Executor it should run on.
 */
package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
   public abstract void addListener(Runnable runnable, Executor executor);
}
