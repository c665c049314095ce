/*
 * Extends Future with one method taking a Runnable and an Executor.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListeningFuture<V> extends Future<V> {
    void addListener(Runnable runnable, Executor executor);
}
