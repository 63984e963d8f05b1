package unnamed;

/**
 * Receives the calls that a PresenterBinder forwards.
 */
public interface Presenter2 {
    void reset();

    void input(String message);

    Object resolve(String message);
}
