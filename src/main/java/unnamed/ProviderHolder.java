/*
 * Exposes one accessor, getProvider, declared to return a HeldProvider.
 */
package unnamed;

public class ProviderHolder {

    public HeldProvider getProvider()
    {
        throw null;
    }
}
