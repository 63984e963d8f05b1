package unnamed;

/**
 * Builds the JSON-RPC client for one node.
 */
public class JsonRpcFactory {

    private JsonRpcFactory() {
    }

    /**
     * Each call builds a new client; nothing is cached or shared between calls.
     */
    public static QKCJsonRpc build(RpcRequestBuilder service) {
        return new QKCJsonRpc(service);
    }
}
