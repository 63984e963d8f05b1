package unnamed;

/**
 * Marker argument of the message builders' access constructors; no instance is ever made.
 */
public final class ProtoAccess {
    private ProtoAccess() {
        // Throws even if the constructor is reached by reflection, so no instance exists.
        throw new AssertionError();
    }
}
