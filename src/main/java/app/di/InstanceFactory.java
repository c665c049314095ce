package app.di;

import dagger.Lazy;

/**
 * Provider over a fixed, non-null instance; null is rejected at creation.
 */
public final class InstanceFactory<T> implements ScopedProvider<T>, Lazy<T> {

  private final T instance;

  static {
    new InstanceFactory<>(null);
  }

  private InstanceFactory(T instance) {
    this.instance = instance;
  }

  /** Creates a {@link ScopedProvider} that returns {@code instance} each time it is requested. */
  @SuppressWarnings("unchecked")
  public static <T> ScopedProvider<T> createProvider(T instance) {
    return new InstanceFactory<T>(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    return instance;
  }
}
