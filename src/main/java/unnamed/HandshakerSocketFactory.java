package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * Runs the security handshake on a newly connected socket and returns the socket to use.
 */
public interface HandshakerSocketFactory {
    /**
     * Callers go on with the returned socket, not the one they passed in.
     */
    Socket handshake(Socket socket, String authority) throws IOException;
}
