/*
 * Immutable call outcome: a code plus an optional description and cause. Code.toStatus and the
 * shared constants give bare statuses. withDescription and withCause return copies with one field
 * changed, and asRuntimeException wraps the status in an exception. formatThrowableMessage builds
 * message text from code and description.
 */
package unnamed;

/**
 * Outcome of a call: a code with an optional description and cause. Instances are immutable;
 * withDescription and withCause return changed copies.
 */
public final class Status {

    public enum Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED;

        public Status toStatus() {
            return new Status(this, null, null);
        }
    }

    /**
     * Shared bare statuses; because instances never change, callers derive variants from them with
     * withDescription or withCause.
     */
    public static final Status OK = Code.OK.toStatus();
    public static final Status CANCELLED = Code.CANCELLED.toStatus();
    public static final Status UNKNOWN = Code.UNKNOWN.toStatus();
    public static final Status INTERNAL = Code.INTERNAL.toStatus();
    public static final Status UNAVAILABLE = Code.UNAVAILABLE.toStatus();
    public static final Status UNAUTHENTICATED = Code.UNAUTHENTICATED.toStatus();

    public final Code code;
    public final String description;
    public final Throwable cause;

    public Status(Code code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public Code getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Checks the code alone, so an OK status with a description still counts as OK.
     */
    public boolean isOk() {
        return code == Code.OK;
    }

    public Status withDescription(String description) {
        return new Status(code, description, cause);
    }

    public Status withCause(Throwable cause) {
        return new Status(code, description, cause);
    }

    public StatusRuntimeException asRuntimeException() {
        return new StatusRuntimeException(this);
    }

    /**
     * "CODE" or "CODE: description", used as the message of exceptions built from a status.
     */
    public static String formatThrowableMessage(Status status) {
        // E.g. NOT_FOUND with description "no wallet" gives "NOT_FOUND: no wallet"; without a
        // description it gives just "NOT_FOUND".
        return status.description == null ? status.code.toString()
                : status.code + ": " + status.description;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", description=" + description + ", cause=" + cause + "}";
    }
}
