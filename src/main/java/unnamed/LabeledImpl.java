/*
 * Holds three strings as an immutable AbstractEvent.Labeled value whose getters return the fields
 * directly. equals and hashCode agree field by field, with first required and second and third
 * nullable, so equal instances behave as one key in sets and maps.
 */
package unnamed;

/**
 * Value implementation of {@link AbstractEvent.Labeled}: three strings, compared by value.
 */
public final class LabeledImpl extends AbstractEvent.Labeled {
    public final String first;
    public final String second;
    public final String third;

    public LabeledImpl(String first, String second, String third) {
        // first must be non-null because equals and hashCode dereference it without a check;
        // second and third may be null.
        if (first == null) {
            throw new NullPointerException("Null first");
        }
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String getFirst() {
        return first;
    }

    @Override
    public String getSecond() {
        return second;
    }

    @Override
    public String getThird() {
        return third;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LabeledImpl)) {
            return false;
        }
        LabeledImpl that = (LabeledImpl) o;
        return first.equals(that.first)
                && (second == null ? that.second == null : second.equals(that.second))
                && (third == null ? that.third == null : third.equals(that.third));
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and xors in the next field's hash, using 0 for a null
        // field, so nulls hash consistently with equals.
        int h = first.hashCode();
        h = h * 1000003 ^ (second == null ? 0 : second.hashCode());
        h = h * 1000003 ^ (third == null ? 0 : third.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "Labeled{first=" + first + ", second=" + second + ", third=" + third + "}";
    }
}
