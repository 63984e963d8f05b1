package unnamed;

/**
 * The block a state query is made against.
 */
public class BlockParameter {
    /**
     * Shared instances for the two named block tags; getValue returns the text unchanged.
     */
    public static final BlockParameter LATEST = new BlockParameter("latest");
    public static final BlockParameter PENDING = new BlockParameter("pending");

    private final String value;

    public BlockParameter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
