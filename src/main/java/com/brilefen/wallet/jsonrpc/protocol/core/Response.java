package com.brilefen.wallet.jsonrpc.protocol.core;

import java.io.IOException;

/**
 * A JSON-RPC 2.0 response: the result of type T, or an error.
 */
public class Response<T> {
    /**
     * Echoes the id of the request this answers, as JSON-RPC 2.0 requires.
     */
    public long id;
    public String jsonrpc;
    public T result;
    public Error error;
    /**
     * transient keeps the raw text out of serialization; it is filled through setRawResponse.
     */
    public transient String rawResponse;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Only a non-null error marks a failure; a null result alone does not.
     */
    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public static class Error {
        public int code;
        public String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Throws this error as an exception, for callers that treat it as a failed call.
         */
        public void raise() throws IOException {
            // Always throws. The text joins code and message, e.g. "JSON-RPC error -32601: Method
            // not found".
            throw new IOException("JSON-RPC error " + code + ": " + message);
        }
    }
}
