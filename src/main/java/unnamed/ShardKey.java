/*
 * Immutable key for one index under a parent Shard, with its text form built once in the
 * constructor and returned by toString. forIndex pairs this key with another index in a new
 * ShardSlot.
 */
package unnamed;

public final class ShardKey {

    public final Shard parent;
    public final int index;
    public final String label;

    public ShardKey(Shard parent, int index) {
        this.parent = parent;
        this.index = index;
        // The label is the parent's string form, a slash, then the index; for a parent shown as
        // "a" and index 3 it is "a/3".
        this.label = String.format("%s/%d", parent, index);
    }

    public ShardSlot forIndex(int index) {
        return new ShardSlot(this, index);
    }

    public int getIndex() {
        return index;
    }

    public Shard getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return label;
    }
}
