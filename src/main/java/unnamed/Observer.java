package unnamed;

/**
 * Receives the items of a stream, then at most one of onCompleted or onError.
 */
public interface Observer<T> {
    void onCompleted();

    /**
     * Terminal, like onCompleted; no onNext is expected after either.
     */
    void onError(Throwable e);

    void onNext(T t);
}
