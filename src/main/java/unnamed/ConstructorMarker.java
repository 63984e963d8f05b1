package unnamed;

/**
 * Marker argument of ContractInfo's builder constructors, which are called with null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
        // Never instantiated; the only value ever passed is null.
        throw new AssertionError();
    }
}
