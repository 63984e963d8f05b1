package unnamed;

import io.grpc.Attributes;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

/**
 * A connection to a server on which client streams are opened.
 */
public interface ConnectedTransport {
    /**
     * Opens a stream for one call of method on this connection, with the given headers and
     * options.
     */
    ClientStreamSink newStream(MethodDescriptor<?, ?> method, Metadata headers, CallSettings callOptions);

    /**
     * Attributes of the connection, such as its security level.
     */
    Attributes getAttributes();
}
