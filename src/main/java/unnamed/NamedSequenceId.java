/*
 * Creates named ids whose sequence number is drawn from NamedSequence.nextId() on each create
 * call.
 */
package unnamed;

public final class NamedSequenceId extends NamedSequence {

    public NamedSequenceId(String name, long sequence) {
        super(name, sequence);
    }

    public static NamedSequenceId create(String name) {
        return new NamedSequenceId(name, NamedSequence.nextId());
    }
}
