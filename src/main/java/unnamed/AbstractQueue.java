package unnamed;

/**
 * Declares no members beyond those inherited from java.util.AbstractQueue.
 */
public abstract class AbstractQueue<E> extends java.util.AbstractQueue<E> {

}
