/*
 * Stateless singleton provider that returns EventSourceModule.provideEventSource() and rejects a
 * null result through Preconditions.checkNotNull; create() always returns the shared INSTANCE.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ProviderModule2 implements Provider3 {
  public static final ProviderModule2 INSTANCE = new ProviderModule2();

  @Override
  public EventSource<ServiceEvents.Entry> get() {
    EventSource<ServiceEvents.Entry> source = EventSourceModule.provideEventSource();
    Preconditions.checkNotNull(source, "Cannot return null from a non-@Nullable @Provides method");
    return source;
  }

  public static ProviderModule2 create() {
    return INSTANCE;
  }
}
