/*
 * Factory that builds a ServiceManager from twelve injected providers. Each get() call constructs
 * a new ServiceManager. It resolves eleven of the providers with get(), in the constructor's
 * argument order. The connector provider is not resolved; it is passed through
 * ProviderWrappers.wrap instead. The factory keeps no state beyond the providers it is given.
 */
package unnamed;

public final class ProviderFactory implements Provider3 {
  /**
   * Every field is a provider that is set once in the constructor and only read afterwards.
   */
  public final Provider3<ServiceStore> serviceStoreProvider;

  public final Provider3<ServiceNotifier> serviceNotifierProvider;

  public final Provider3<EventRelay<BillingWrapper.Update>> billingUpdateRelayProvider;

  public final Provider3<ServiceTracker> serviceTrackerProvider;

  public final Provider3<ServiceFetcher> serviceFetcherProvider;

  public final Provider3<ServiceConnector> serviceConnectorProvider;

  public final Provider3<ServiceDispatcher> serviceDispatcherProvider;

  public final Provider3<ServiceCoordinator> serviceCoordinatorProvider;

  public final Provider3<ServiceExecutor> serviceExecutorProvider;

  public final Provider3<Transformer<ServiceInput, ServiceOutput>> transformerProvider;

  public final Provider3<ServiceHandle> serviceHandleProvider;

  public final Provider3<ProviderModule.Listener> listenerProvider;

  /**
   * Stores the twelve providers without calling them, so no dependency is created while the
   * factory is constructed.
   */
  public ProviderFactory(Provider3<ServiceStore> serviceStoreProvider,
      Provider3<ServiceNotifier> serviceNotifierProvider, Provider3<EventRelay<BillingWrapper.Update>> billingUpdateRelayProvider,
      Provider3<ServiceTracker> serviceTrackerProvider, Provider3<ServiceFetcher> serviceFetcherProvider,
      Provider3<ServiceConnector> serviceConnectorProvider, Provider3<ServiceDispatcher> serviceDispatcherProvider,
      Provider3<ServiceCoordinator> serviceCoordinatorProvider, Provider3<ServiceExecutor> serviceExecutorProvider,
      Provider3<Transformer<ServiceInput, ServiceOutput>> transformerProvider, Provider3<ServiceHandle> serviceHandleProvider,
      Provider3<ProviderModule.Listener> listenerProvider) {
    this.serviceStoreProvider = serviceStoreProvider;
    this.serviceNotifierProvider = serviceNotifierProvider;
    this.billingUpdateRelayProvider = billingUpdateRelayProvider;
    this.serviceTrackerProvider = serviceTrackerProvider;
    this.serviceFetcherProvider = serviceFetcherProvider;
    this.serviceConnectorProvider = serviceConnectorProvider;
    this.serviceDispatcherProvider = serviceDispatcherProvider;
    this.serviceCoordinatorProvider = serviceCoordinatorProvider;
    this.serviceExecutorProvider = serviceExecutorProvider;
    this.transformerProvider = transformerProvider;
    this.serviceHandleProvider = serviceHandleProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public ServiceManager get() {
    // The argument order must match ServiceManager's constructor exactly. The connector is the
    // only dependency handed over as a wrapped provider, so no ServiceConnector instance is
    // requested here.
    return new ServiceManager(serviceStoreProvider.get(), serviceNotifierProvider.get(), billingUpdateRelayProvider.get(), serviceTrackerProvider.get(), serviceFetcherProvider.get(), ProviderWrappers.wrap(serviceConnectorProvider), serviceDispatcherProvider.get(), serviceCoordinatorProvider.get(), serviceExecutorProvider.get(), transformerProvider.get(), serviceHandleProvider.get(), listenerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it does no caching, so each call returns a
   * distinct factory.
   */
  public static ProviderFactory create(Provider3<ServiceStore> serviceStoreProvider,
      Provider3<ServiceNotifier> serviceNotifierProvider, Provider3<EventRelay<BillingWrapper.Update>> billingUpdateRelayProvider,
      Provider3<ServiceTracker> serviceTrackerProvider, Provider3<ServiceFetcher> serviceFetcherProvider,
      Provider3<ServiceConnector> serviceConnectorProvider, Provider3<ServiceDispatcher> serviceDispatcherProvider,
      Provider3<ServiceCoordinator> serviceCoordinatorProvider, Provider3<ServiceExecutor> serviceExecutorProvider,
      Provider3<Transformer<ServiceInput, ServiceOutput>> transformerProvider, Provider3<ServiceHandle> serviceHandleProvider,
      Provider3<ProviderModule.Listener> listenerProvider) {
    return new ProviderFactory(serviceStoreProvider, serviceNotifierProvider, billingUpdateRelayProvider, serviceTrackerProvider, serviceFetcherProvider, serviceConnectorProvider, serviceDispatcherProvider, serviceCoordinatorProvider, serviceExecutorProvider, transformerProvider, serviceHandleProvider, listenerProvider);
  }
}
