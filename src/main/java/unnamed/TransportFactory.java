package unnamed;

import java.io.Closeable;
import java.net.SocketAddress;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Creates client transports to a server address; closing it releases what they share.
 */
public interface TransportFactory extends Closeable {
    ConnectedTransport newTransport(SocketAddress addr, String authority, String userAgent,
                                    HandshakerSocketFactory handshakerSocketFactory);

    /**
     * The scheduler the transports share. It belongs to the factory and is released by close().
     */
    ScheduledExecutorService getScheduledExecutor();

    /**
     * Narrowed to throw no IOException, so callers need no try/catch around close().
     */
    @Override
    void close();
}
