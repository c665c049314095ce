package app.di;

import dagger.Lazy;
import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T>, Lazy<T> {
  private static final Object UNINITIALIZED = new Object();

  /**
   * Both fields are volatile so the unsynchronized first read in get() sees a fully published
   * value.
   */
  private volatile Provider<T> provider;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> provider) {
    this.provider = provider;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  @Override
  public T get() {
    // The fast path reads instance once without locking; the lock is taken only until the first
    // value exists.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock because another thread may have finished initialization in the
        // meantime.
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // provider.get() may re-enter get() through a dependency cycle and set instance; a
          // differing second value is rejected.
          checkReentrant(instance, result);
          instance = result;

          // Null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          provider = null;
        }
      }
    }
    // Cast is safe because instance only ever holds UNINITIALIZED or a provider result, and
    // UNINITIALIZED never escapes.
    return (T) result;
    }

  /** Returns a {@link Provider} that caches the value from the given delegate provider. */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    if (delegate instanceof DoubleCheck) {
      // Already caching, so it is not wrapped again.
      return delegate;
    }
    return new DoubleCheck<T>(delegate);
  }

  /**
   * Accepts the new value when nothing was stored yet or the same object was stored recursively;
   * any other stored object throws.
   */
  public static Object checkReentrant(Object currentInstance, Object newInstance) {
    if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
        + "different results: " + currentInstance + " & " + newInstance + ". This is likely "
        + "due to a circular dependency.");
    } else {
      return newInstance;
    }
  }
}
