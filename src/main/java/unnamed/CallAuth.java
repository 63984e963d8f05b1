package unnamed;

import io.grpc.Attributes;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.SecurityLevel;

import java.util.concurrent.Executor;

/**
 * Credentials of a call: they add their headers to the call through the applier, or fail it.
 */
public abstract class CallAuth {
    /**
     * Attribute keys carrying the call's authority and security level.
     */
    public static final Attributes.Key<String> AUTHORITY_KEY =
            Attributes.Key.create("unnamed.CallAuth.authority");
    public static final Attributes.Key<SecurityLevel> SECURITY_LEVEL_KEY =
            Attributes.Key.create("unnamed.CallAuth.securityLevel");

    /**
     * Must end by calling exactly one of applier.apply or applier.fail, on any thread.
     */
    public abstract void apply(MethodDescriptor<?, ?> method, Attributes attrs, Executor appExecutor,
                               MetadataApplier applier);

    /**
     * Receives the outcome of apply: headers added to the call, or a status that fails it.
     */
    public interface MetadataApplier {
        void apply(Metadata headers);

        void fail(Status status);
    }
}
