/*
 * Carries per-call options as an immutable value. Each with method returns a new instance with one
 * field changed, so a single instance can be shared between calls.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Per-call settings: credentials, an authority that overrides the transport's, and the executor
 * for callbacks. Immutable; the with methods return changed copies.
 */
public final class CallSettings {
    /**
     * All fields are null: no credentials, no authority override and no executor.
     */
    public static final CallSettings DEFAULT = new CallSettings(null, null, null);

    public final CallAuth credentials;
    public final String authority;
    public final Executor executor;

    public CallSettings(CallAuth credentials, String authority, Executor executor) {
        this.credentials = credentials;
        this.authority = authority;
        this.executor = executor;
    }

    public CallAuth getCredentials() {
        return credentials;
    }

    public String getAuthority() {
        return authority;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Returns a changed copy; this instance is left as it was.
     */
    public CallSettings withCredentials(CallAuth credentials) {
        return new CallSettings(credentials, authority, executor);
    }

    public CallSettings withAuthority(String authority) {
        return new CallSettings(credentials, authority, executor);
    }

    public CallSettings withExecutor(Executor executor) {
        return new CallSettings(credentials, authority, executor);
    }
}
