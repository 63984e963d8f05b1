package unnamed;

/**
 * How identifiers of one type are resolved against a path.
 */
public interface Resolution<K> {
    /**
     * Returns the identifier as resolved against the path; the path's type is left open.
     */
    K resolve(K identifier, Object path);
}
