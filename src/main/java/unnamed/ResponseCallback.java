package unnamed;

public interface ResponseCallback<T> {
    /**
     * callback for the response to a request
     *
     * @param response that was received
     * @param status   status of the call
     */
    void onResult(Response<T> response, CallStatus status);
}
