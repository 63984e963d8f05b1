/*
 * Checked exception that carries an integer status code alongside the usual message and cause.
 */
package unnamed;

import androidx.annotation.Nullable;

public class StatusException extends Exception {
    public final int mCode;

    /**
     * Every constructor ends in the three-argument one. Message and cause default to null when
     * omitted.
     */
    public StatusException(int code) {
        this(code, null);
    }

    public StatusException(int code, @Nullable String message) {
        this(code, message, null);
    }

    public StatusException(int code, @Nullable String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }
}
