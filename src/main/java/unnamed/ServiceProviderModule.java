/*
 * Singleton provider that gets a ServiceHandle from ProviderModule.INSTANCE. The static
 * provideService and the instance get method do the same work, and both reject a null result.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class ServiceProviderModule implements Provider3
{
    public static final ServiceProviderModule INSTANCE = new ServiceProviderModule();

    public static ServiceProviderModule getInstance()
    {
        return ServiceProviderModule.INSTANCE;
    }

    public static ServiceHandle provideService()
    {
        ServiceHandle service = ProviderModule.INSTANCE.provideServiceHandle();
        // Dagger's Preconditions throws with this message if the module returns null, so callers
        // never receive null.
        Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return (ServiceHandle) service;
    }

    @Override
    public ServiceHandle get()
    {
        ServiceHandle service = ProviderModule.INSTANCE.provideServiceHandle();
        Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return ( ServiceHandle ) service;
    }
}
