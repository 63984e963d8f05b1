package unnamed;

/**
 * Adapter for objects that have special semantics, but are stored in a simple array.
 *
 * @param <T> Type of the generic arrays.
 */
public interface ArrayAdapterInterface<T> {

	/**
	 * Create a new empty typed array with the given size.
	 *
	 * @param size Size of the new array.
	 * @return New array.
	 */
	T newArray(int size);

	/**
	 * @return Size of a typed array.
	 */
	int getSize(T array);

	/**
	 * @return Size of a single array element.
	 */
	int getElementSize();

	/**
	 * A tag used for reporting e.g. Exceptions.
	 */
	String getTag();
}
