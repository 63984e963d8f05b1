package unnamed;

/**
 * Something that can be logged at a level.
 */
public interface Loggable {
    LogLevel getLevel();
}
