package unnamed;

/**
 * Maps a position to an integer and to an item.
 */
public interface ItemLookup {

    /**
     * @return An integer for the given index.
     */
    public int lookupIndex(int index);

    /**
     * @return An item for the given index.
     */
    public Item lookupItem(int index);
}
