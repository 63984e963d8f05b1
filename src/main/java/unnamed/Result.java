package unnamed;

/**
 * Outcome of the work on an entry: a value, or the error that stopped it.
 */
public final class Result {
    public final Object value;
    public final Throwable error;

    /**
     * Both may be set; isSuccess then reports failure.
     */
    public Result(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static Result success(Object value) {
        return new Result(value, null);
    }

    public static Result failure(Throwable error) {
        return new Result(null, error);
    }

    public boolean isSuccess() {
        // Success is judged by error alone, so a success may hold a null value.
        return error == null;
    }

    public Object getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
