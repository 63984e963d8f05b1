// Stand-in for part of the billing service graph, which is not rebuilt here: only the types and
// members that the graph's providers in src/main/java/unnamed name.
package unnamed;

public final class ServiceManager {
    public final ServiceStore store;
    public final ServiceNotifier notifier;
    public final EventRelay<BillingWrapper.Update> updates;
    public final ServiceTracker tracker;
    public final ServiceFetcher fetcher;
    public final Provider3<ServiceConnector> connector;
    public final ServiceDispatcher dispatcher;
    public final ServiceCoordinator coordinator;
    public final ServiceExecutor executor;
    public final Transformer<ServiceInput, ServiceOutput> transformer;
    public final ServiceHandle handle;
    public final ProviderModule.Listener listener;

    public ServiceManager(ServiceStore store, ServiceNotifier notifier, EventRelay<BillingWrapper.Update> updates,
                          ServiceTracker tracker, ServiceFetcher fetcher, Provider3<ServiceConnector> connector,
                          ServiceDispatcher dispatcher, ServiceCoordinator coordinator, ServiceExecutor executor,
                          Transformer<ServiceInput, ServiceOutput> transformer, ServiceHandle handle,
                          ProviderModule.Listener listener) {
        this.store = store;
        this.notifier = notifier;
        this.updates = updates;
        this.tracker = tracker;
        this.fetcher = fetcher;
        this.connector = connector;
        this.dispatcher = dispatcher;
        this.coordinator = coordinator;
        this.executor = executor;
        this.transformer = transformer;
        this.handle = handle;
        this.listener = listener;
    }
}
