/*
 * Abstract queue whose array, size, head and capacity are public fields for subclasses.
 */
package unnamed;

public abstract class CircularBuffer<E> extends java.util.AbstractQueue<E> {
    public E[] items;
    public long size;
    public int head;
    public long capacity;
}
