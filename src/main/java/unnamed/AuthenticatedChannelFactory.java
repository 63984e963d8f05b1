/*
 * Transport factory decorator that wraps every transport from the delegate factory. Calls that
 * carry per-call credentials get those credentials applied before their stream is opened.
 * Scheduling and close pass straight through to the delegate. Each wrapped transport remembers the
 * authority it was created for. It combines that authority with the transport's attributes and the
 * call's settings to build the attributes handed to the credentials.
 */
package unnamed;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import io.grpc.Attributes;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.SecurityLevel;

import java.net.SocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class AuthenticatedChannelFactory implements TransportFactory {
    public final TransportFactory delegate;
    public final Executor appExecutor;

    public AuthenticatedChannelFactory(TransportFactory delegate, Executor appExecutor) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
        this.appExecutor = Preconditions.checkNotNull(appExecutor, "appExecutor");
    }

    @Override
    public ConnectedTransport newTransport(SocketAddress addr, String authority, String userAgent, HandshakerSocketFactory handshakerSocketFactory) {
        return new AuthorityTransport(delegate.newTransport(addr, authority, userAgent, handshakerSocketFactory), authority);
    }

    @Override
    public ScheduledExecutorService getScheduledExecutor() {
        return delegate.getScheduledExecutor();
    }

    @Override
    public void close() {
        delegate.close();
    }

    /**
     * This is a non-static inner class so it can reach the factory's appExecutor. Its own delegate
     * field is the transport and hides the factory's field of the same name.
     */
    public class AuthorityTransport extends ForwardingTransport {
        public final ConnectedTransport delegate;
        public final String authority;

        public AuthorityTransport(ConnectedTransport delegate, String authority) {
            this.delegate = Preconditions.checkNotNull(delegate, "delegate");
            this.authority = Preconditions.checkNotNull(authority, "authority");
        }

        @Override
        public ConnectedTransport delegate() {
            return delegate;
        }

        @Override
        public ClientStreamSink newStream(MethodDescriptor<?, ?> method, Metadata headers, CallSettings callOptions) {
            // A call without credentials opens its stream directly on the transport. With
            // credentials, a PendingCallApplier is created and its returnStream result is what
            // newStream returns.
            CallAuth credentials = callOptions.getCredentials();
            if (credentials != null) {
                PendingCallApplier callHandle = new PendingCallApplier(delegate, method, headers, callOptions);
                Attributes.Builder attrBuilder = Attributes.newBuilder();
                // Later set calls override earlier ones. The factory authority and
                // SecurityLevel.NONE are only defaults, and any of those keys in the transport
                // attributes replace them. A per-call authority overrides both.
                attrBuilder.set(CallAuth.AUTHORITY_KEY, authority);
                attrBuilder.set(CallAuth.SECURITY_LEVEL_KEY, SecurityLevel.NONE);
                attrBuilder.setAll(delegate.getAttributes());
                if (callOptions.getAuthority() != null) {
                    attrBuilder.set(CallAuth.AUTHORITY_KEY, callOptions.getAuthority());
                }
                try {
                    // The credentials run on the call's executor when it has one, and on
                    // appExecutor otherwise.
                    credentials.apply(method, attrBuilder.build(), MoreObjects.firstNonNull(callOptions.getExecutor(), appExecutor), callHandle);
                } catch (Throwable t) {
                    // An exception thrown by apply does not escape newStream. It becomes an
                    // UNAUTHENTICATED failure of the pending call, with the exception as cause.
                    callHandle.fail(Status.UNAUTHENTICATED
                            .withDescription("Credentials should use fail() instead of throwing exceptions").withCause(t));
                }
                return callHandle.returnStream();
            } else {
                return delegate.newStream(method, headers, callOptions);
            }
        }
    }
}
