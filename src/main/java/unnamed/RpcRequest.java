/*
 * Holds a method name, its parameters and the class to parse the reply into, and passes them to
 * the builder only when send is called; each send call makes a new HTTP call.
 */
package unnamed;

import com.brilefen.wallet.jsonrpc.protocol.core.Response;

import java.io.IOException;
import java.util.List;

/**
 * One JSON-RPC call, sent when send() is called.
 */
public class RpcRequest<T extends Response<?>> {
    private final RpcRequestBuilder service;
    private final String method;
    private final List<?> params;
    private final Class<T> responseType;

    public RpcRequest(RpcRequestBuilder service, String method, List<?> params, Class<T> responseType) {
        this.service = service;
        this.method = method;
        this.params = params;
        this.responseType = responseType;
    }

    public String getMethod() {
        return method;
    }

    public List<?> getParams() {
        return params;
    }

    public T send() throws IOException {
        return service.send(method, params, responseType);
    }
}
