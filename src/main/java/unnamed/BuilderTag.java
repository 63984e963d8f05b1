package unnamed;

/**
 * Marker argument of the Telemetry builders' tagged constructors; no instance is ever made.
 */
public final class BuilderTag {
    private BuilderTag() {
        // Also throws on reflective construction, so no instance can exist.
        throw new AssertionError();
    }
}
