package unnamed;

/**
 * Action with one argument and no result.
 */
public interface RxAction1<T> {
    /**
     * Base of OnSubscribe and the type of the RxPlugins error handler.
     */
    void call(T t);
}
