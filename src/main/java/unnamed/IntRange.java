/*
 * Inclusive integer range with step 1 in which every range with first greater than last is empty.
 * All empty ranges are equal to each other and hash to -1, so 5..2 equals 1..0.
 */
package unnamed;

public final class IntRange extends SteppedIntRange {
    static {
        // Builds the empty range 1..0 when the class loads and discards it.
        new IntRange(1, 0);
    }

    public IntRange(int i, int i2) {
        super(i, i2, 1);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        IntRange range = (IntRange) obj;
        if (!isEmpty() || !range.isEmpty()) {
            if (getFirst() != range.getFirst() || getLast() != range.getLast()) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For 2..5 the hash is 2*31+5 = 67.
        return (getFirst() * 31) + getLast();
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFirst());
        sb.append("..");
        sb.append(getLast());
        return sb.toString();
    }
}
