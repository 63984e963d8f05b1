/*
 * Declares a client stream's operations: requesting messages, closing, flushing, and setting the
 * inbound size limit, metadata, decompressor and deadline.
 */
package unnamed;


import io.grpc.Deadline;
import io.grpc.Decompressor;
import io.grpc.Metadata;
public interface ClientStreamSink {
	public void request(int numMessages);
	public void close();
	public void setMaxInboundMessageSize(int maxSize);
	public void setMetadata(Metadata metadata);
	public void flush();
	public void setDecompressor(Decompressor decompressor);
	public void setDeadline(Deadline deadline);
}
