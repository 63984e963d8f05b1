package unnamed;

/**
 * A view group that draws its children in another order than their indexes, e.g. by z-index.
 */
public interface ChildIndexMapper {
    /**
     * The index of the child drawn at position index.
     */
    int mapIndex(int index);
}
