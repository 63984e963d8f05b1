/*
 * Holds an immutable socket address with an optional host and path, compared and hashed on all
 * three so it can serve as a map key or set member.
 */
package unnamed;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.net.InetSocketAddress;

public final class ServerEndpoint {
    public final InetSocketAddress address;
    public final String host;
    public final String path;

    /**
     * Only the address is null-checked; host and path may be null, which Guava's Objects.equal and
     * hashCode handle.
     */
    public ServerEndpoint(InetSocketAddress address, String host, String path) {
        this.address = Preconditions.checkNotNull(address);
        this.host = host;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerEndpoint)) {
            return false;
        }
        ServerEndpoint serverEndpoint = (ServerEndpoint) obj;
        return Objects.equal(this.address, serverEndpoint.address) && Objects.equal(this.host, serverEndpoint.host) && Objects.equal(this.path, serverEndpoint.path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.address, this.host, this.path);
    }
}
