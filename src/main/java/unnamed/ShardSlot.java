package unnamed;

/**
 * One slot under a ShardKey; prints as the key's label followed by /index.
 */
public final class ShardSlot {
    public final ShardKey parent;
    public final int index;

    public ShardSlot(ShardKey parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    public ShardKey getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Uses the parent's toString, so the label follows ShardKey's format, then "/" and the
        // index.
        return parent + "/" + index;
    }
}
