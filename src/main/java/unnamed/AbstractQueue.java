package unnamed;

/**
 * Declares no members beyond those inherited from QueueBase.
 */
public abstract class AbstractQueue<E> extends QueueBase<E> {

}
