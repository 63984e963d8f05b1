/*
 * Gives a call a stream before its credentials are ready, and connects that stream to the real one
 * once they are. The caller takes returnStream, while the credentials call apply with extra
 * headers or fail with a status, in either order. If returnStream comes second, it gets the
 * finished stream directly. If it comes first, it gets a DelayedStream, and finalizeWith later
 * passes that the transport stream or a FailingStream. apply and fail together may run only once.
 */
package unnamed;

import com.google.common.base.Preconditions;

import io.grpc.Deadline;
import io.grpc.Decompressor;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the stream of one call once its credentials have added their headers. A stream asked for
 * before that is a delayed stream, which queues the caller's operations and replays them on the
 * real stream.
 */
public final class PendingCallApplier implements CallAuth.MetadataApplier {
    public final ConnectedTransport transport;
    public final MethodDescriptor<?, ?> method;
    public final Metadata origHeaders;
    public final CallSettings callOptions;

    /**
     * Guards returnedStream, finalized and delayedStream, which the credential thread and the
     * caller both touch.
     */
    public final Object lock = new Object();
    public ClientStreamSink returnedStream;
    public boolean finalized;
    public DelayedStream delayedStream;

    public PendingCallApplier(ConnectedTransport transport, MethodDescriptor<?, ?> method,
                              Metadata origHeaders, CallSettings callOptions) {
        this.transport = transport;
        this.method = method;
        this.origHeaders = origHeaders;
        this.callOptions = callOptions;
    }

    @Override
    public void apply(Metadata headers) {
        Preconditions.checkState(!finalized, "apply() or fail() already called");
        Preconditions.checkNotNull(headers, "headers");
        // The credentials' headers are merged into the call's original headers before the stream
        // opens with them.
        origHeaders.merge(headers);
        finalizeWith(transport.newStream(method, origHeaders, callOptions));
    }

    @Override
    public void fail(Status status) {
        // The argument check runs before the once-only check.
        Preconditions.checkArgument(!status.isOk(), "Cannot fail with OK status");
        Preconditions.checkState(!finalized, "apply() or fail() already called");
        finalizeWith(new FailingStream(status));
    }

    public void finalizeWith(ClientStreamSink stream) {
        synchronized (lock) {
            finalized = true;
            // Null means returnStream has not run yet, so it will hand out this stream itself.
            if (returnedStream == null) {
                returnedStream = stream;
                return;
            }
        }
        // Reached only after returnStream has created the delayed stream. Replay runs outside the
        // lock, so queued operations do not hold it.
        delayedStream.setStream(stream);
    }

    /**
     * The real stream when apply or fail came first, else a delayed stream that gets it later.
     */
    public ClientStreamSink returnStream() {
        synchronized (lock) {
            // A second call returns the same stream.
            if (returnedStream == null) {
                delayedStream = new DelayedStream();
                returnedStream = delayedStream;
            }
            return returnedStream;
        }
    }

    /**
     * Stream of a call whose credentials failed: reading from it throws the failure.
     */
    public static final class FailingStream implements ClientStreamSink {
        public final Status status;

        public FailingStream(Status status) {
            this.status = status;
        }

        @Override
        public void request(int numMessages) {
            // Requesting or flushing reports the credential failure as a runtime exception that
            // carries its status.
            throw new StatusRuntimeException(status);
        }

        @Override
        public void flush() {
            throw new StatusRuntimeException(status);
        }

        @Override
        public void close() {
            // nothing was opened, so nothing to close
        }

        @Override
        public void setMaxInboundMessageSize(int maxSize) {
            // settings of a failed call have no effect
        }

        @Override
        public void setMetadata(Metadata metadata) {
            // settings of a failed call have no effect
        }

        @Override
        public void setDecompressor(Decompressor decompressor) {
            // settings of a failed call have no effect
        }

        @Override
        public void setDeadline(Deadline deadline) {
            // settings of a failed call have no effect
        }
    }

    /**
     * Queues operations until the real stream is set, then replays them in order.
     */
    public static final class DelayedStream implements ClientStreamSink {
        /**
         * Set once by setStream. Every queued Runnable reads it, and none of them runs before it
         * is set.
         */
        public ClientStreamSink realStream;
        /**
         * Operations waiting for realStream, in the order they were called. Becomes null once
         * pass-through starts.
         */
        public List<Runnable> pendingCalls = new ArrayList<>();
        /**
         * True once the queue has drained; from then on, operations go straight to realStream.
         */
        private boolean passThrough;

        public void setStream(ClientStreamSink stream) {
            List<Runnable> toRun = new ArrayList<>();
            synchronized (this) {
                // A second call is ignored, and the first stream stays.
                if (realStream != null) {
                    return;
                }
                realStream = Preconditions.checkNotNull(stream, "stream");
            }
            while (true) {
                synchronized (this) {
                    if (pendingCalls.isEmpty()) {
                        pendingCalls = null;
                        passThrough = true;
                        break;
                    }
                    // Swaps the lists so the batch runs outside the monitor. Operations added
                    // meanwhile land in the emptied list and run in the next round, so call order
                    // holds until a round finds nothing queued.
                    List<Runnable> tmp = toRun;
                    toRun = pendingCalls;
                    pendingCalls = tmp;
                }
                for (Runnable r : toRun) {
                    r.run();
                }
                toRun.clear();
            }
        }

        /**
         * Before pass-through, the operation is queued and so runs after all earlier ones.
         * Afterwards, it runs at once on the calling thread.
         */
        public void delayOrExecute(Runnable r) {
            synchronized (this) {
                if (!passThrough) {
                    pendingCalls.add(r);
                    return;
                }
            }
            r.run();
        }

        @Override
        public void request(final int numMessages) {
            // Each argument is captured in its Runnable, so a queued call replays with the value
            // given when it was made.
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.request(numMessages);
                }
            });
        }

        @Override
        public void close() {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.close();
                }
            });
        }

        @Override
        public void setMaxInboundMessageSize(final int maxSize) {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.setMaxInboundMessageSize(maxSize);
                }
            });
        }

        @Override
        public void setMetadata(final Metadata metadata) {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.setMetadata(metadata);
                }
            });
        }

        @Override
        public void flush() {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.flush();
                }
            });
        }

        @Override
        public void setDecompressor(final Decompressor decompressor) {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.setDecompressor(decompressor);
                }
            });
        }

        @Override
        public void setDeadline(final Deadline deadline) {
            delayOrExecute(new Runnable() {
                @Override
                public void run() {
                    realStream.setDeadline(deadline);
                }
            });
        }
    }
}
