package unnamed;

/**
 * T is the view type a presenter is attached to.
 */
public interface Presenter<T>  {

    void attach(T view);

    public interface Factory<T> {
        Presenter<T> create(T view);
    }
}
