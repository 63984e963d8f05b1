package unnamed;

/**
 * Outcome of ContentWriter.write: written, not handled by this writer, or failed.
 */
public class WriteResult {
    /**
     * Plain int codes. The constructor accepts any int, not just these three.
     */
    public static final int SUCCESS = 0;
    public static final int NOT_HANDLED = 1;
    public static final int ERROR = 2;

    public final int status;

    public WriteResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
