/*
 * A stepped integer progression; the constructor rejects a step of 0 or Integer.MIN_VALUE, then
 * lastElement moves last onto the final value reached.
 */
package unnamed;

/**
 * Integers from first towards last in steps of step. last is moved to the final value actually
 * reached, e.g. 1..10 step 4 ends at 9.
 */
public class SteppedIntRange {
    public final int first;
    public final int last;
    public final int step;

    public SteppedIntRange(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // The negative branch of lastElement negates step, which overflows for MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * Java's % keeps the sign of a, so this shifts the result into 0 to b - 1 for positive b; e.g.
     * mod(-3, 4) = 1.
     */
    public static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    public static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // E.g. 1..10 step 4 gives 10 - mod(2 - 1, 4) = 9; when start is past end the range is
            // empty and last stays end.
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        // E.g. 10 down to 1 step -4 gives 1 + mod(2 - 1, 4) = 2, matching 10, 6, 2.
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    public final int getFirst() {
        return first;
    }

    public final int getLast() {
        return last;
    }

    public final int getStep() {
        return step;
    }
}
