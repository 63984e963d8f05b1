/*
 * Base for transports that wrap another one. newStream and getAttributes call delegate() again on
 * each use, so a subclass can change the target between calls, and toString shows the wrapper's
 * class name with the delegate in brackets.
 */
package unnamed;

import io.grpc.Attributes;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * Transport that passes every call to the transport returned by delegate().
 */
public abstract class ForwardingTransport implements ConnectedTransport {

    public abstract ConnectedTransport delegate();

    @Override
    public ClientStreamSink newStream(MethodDescriptor<?, ?> method, Metadata headers, CallSettings callOptions) {
        return delegate().newStream(method, headers, callOptions);
    }

    @Override
    public Attributes getAttributes() {
        return delegate().getAttributes();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + delegate() + "]";
    }
}
