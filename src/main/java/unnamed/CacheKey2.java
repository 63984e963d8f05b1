package unnamed;

/**
 * Key of an entry in a cache; two keys with the same id are equal.
 */
public final class CacheKey2 implements Entry {
    public final String id;

    public CacheKey2(String id) {
        // Null is rejected here, so equals and hashCode use id without checking it.
        if (id == null) {
            throw new NullPointerException("id");
        }
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Only another CacheKey2 with an equal id matches; the class is final, so there are no
        // subclasses.
        return o instanceof CacheKey2 && id.equals(((CacheKey2) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
