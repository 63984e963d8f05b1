package unnamed;

/**
 * An item an execution run works on, known by its id.
 */
public interface Entry {
    /**
     * The id by which a run tells this entry apart.
     */
    String getId();
}
