package unnamed;

/**
 * Told each time an animated value changes.
 */
public interface ValueListener {
    /**
     * Called repeatedly during one animation, with the value at that step.
     */
    void onValueUpdate(double value);
}
