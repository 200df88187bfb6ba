/*
 * Static factory that returns the given executor wrapped in a new SerialExecutor, typed as a plain
 * Executor.
 */
package util.executors;

import java.util.concurrent.Executor;

public abstract class SerialExecutors {
  public static Executor newSerialExecutor(Executor executor) {
    return new SerialExecutor(executor);
  }
}
