package unnamed;

/**
 * Function with one argument.
 */
public interface RxFunc1<T, R> {
    /**
     * Base of Operator, which maps one subscriber to another.
     */
    R call(T t);
}
