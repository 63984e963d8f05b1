// Stand-in for part of the billing service graph, which is not rebuilt here: only the types and
// members that the graph's providers in src/main/java/unnamed name.
package unnamed;

public final class ProviderWrappers {
    /** Defers the call to the provider until the value is first asked for, then keeps it. */
    public static <T> Provider3<T> wrap(final Provider3<T> provider) {
        return new Provider3<T>() {
            private T value;

            @Override
            public synchronized T get() {
                if (value == null) {
                    value = provider.get();
                }
                return value;
            }
        };
    }
}
