package unnamed;

/**
 * A named group of slots; its name is what a ShardKey label starts with.
 */
public final class Shard {
    public final String name;

    public Shard(String name) {
        this.name = name;
    }

    /**
     * Each call makes a new ShardKey. The index is neither checked nor cached here.
     */
    public ShardKey forIndex(int index) {
        return new ShardKey(this, index);
    }

    @Override
    public String toString() {
        return name;
    }
}
