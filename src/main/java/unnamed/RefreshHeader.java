package unnamed;

/**
 * The component shown above the content while pulling down to refresh.
 */
public interface RefreshHeader extends RefreshComponent {
    /**
     * Called as the header is pulled; percent is the pulled height over the header height.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height);
}
