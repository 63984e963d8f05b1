/*
 * Builds a BtcRpcClient by calling the module's provide method on every get, with no caching, and
 * turns a null result into a NullPointerException carrying the shown message.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ProvidesFactory implements InstanceFactory<BtcRpcClient> {
  public final ServiceModule module;

  public ProvidesFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public BtcRpcClient get() {
    return proxyProvide(module);
  }

  public static ProvidesFactory create(ServiceModule module) {
    return new ProvidesFactory(module);
  }

  public static BtcRpcClient proxyProvide(ServiceModule instance) {
    BtcRpcClient client = instance.provideBtcRpcClient();
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
