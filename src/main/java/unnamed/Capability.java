package unnamed;

/**
 * A named capability; two capabilities with the same name are equal.
 */
public final class Capability {
    /**
     * name must not be null: equals and hashCode read it without a check.
     */
    public final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name counts, so two separate instances with equal names match and hash alike.
        return o instanceof Capability && name.equals(((Capability) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
