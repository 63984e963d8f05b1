/*
 * Factory that asks ServiceModule for an EthRpcClient on every get call and rejects a null result.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ModuleProvideFactory implements InstanceFactory<EthRpcClient> {
  public final ServiceModule module;

  public ModuleProvideFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public EthRpcClient get() {
    return provideNonNull(module);
  }

  public static ModuleProvideFactory create(ServiceModule module) {
    return new ModuleProvideFactory(module);
  }

  /**
   * The module is called again on each use, and nothing is cached here. A null from the module
   * raises a NullPointerException with the message below.
   */
  public static EthRpcClient provideNonNull(ServiceModule instance) {
    EthRpcClient client = instance.provideEthRpcClient();
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
