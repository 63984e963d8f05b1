package unnamed;

/**
 * Resolves keys of any type against a Path, using a Resolution for that key type.
 */
public interface Resolver<Path> {

    /**
     * Resolves the given identifier relative to the given path.
     *
     * @param PathIdentifier identifier to resolve
     * @param path           a path to resolve the identifier against
     * @param resolution     resolution for the identifier type
     */
    <Key> Key resolve(Key PathIdentifier, Path path, Resolution<Key> resolution);
}
