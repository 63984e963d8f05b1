/*
 * Provides a ProvidedService by calling ServiceModule.provideService with the storage and
 * transport providers themselves, not their instances, and rejects a null result. provideService
 * is called again on every get(); create() just wraps the constructor.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ServiceProviderFactory implements Provider3 {
  public final ServiceModule module;

  public final Provider3<ServiceStorage> serviceStorageProvider;

  public final Provider3<ServiceTransport> serviceTransportProvider;

  public ServiceProviderFactory(ServiceModule module,
      Provider3<ServiceStorage> serviceStorageProvider, Provider3<ServiceTransport> serviceTransportProvider) {
    this.module = module;
    this.serviceStorageProvider = serviceStorageProvider;
    this.serviceTransportProvider = serviceTransportProvider;
  }

  @Override
  public ProvidedService get() {
    // The providers are passed unresolved, so when storage and transport are actually created is
    // left to the module.
    ProvidedService service = module.provideService(serviceStorageProvider, serviceTransportProvider);
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }

  public static ServiceProviderFactory create(ServiceModule module,
      Provider3<ServiceStorage> serviceStorageProvider, Provider3<ServiceTransport> serviceTransportProvider) {
    return new ServiceProviderFactory(module, serviceStorageProvider, serviceTransportProvider);
  }
}
