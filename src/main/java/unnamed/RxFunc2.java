package unnamed;

/**
 * Function with two arguments.
 */
public interface RxFunc2<T1, T2, R> {
    /**
     * Single abstract method, so a two-argument lambda can implement it.
     */
    R call(T1 t1, T2 t2);
}
