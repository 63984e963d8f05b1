package unnamed;

/**
 * Switches fixed when the app is built.
 */
public final class BuildFlags {

    /** Lists animate item insertions and removals. */
    public static final boolean animationEnabled = true;

    /**
     * No instances. The flags are compile-time constants, so readers must be recompiled to see a
     * change.
     */
    private BuildFlags() {
    }
}
