package unnamed;

public class PresenterBinder {

    /**
     * Reports the source to the callback as removed, then returns a Subscription whose observer
     * forwards start, refresh and entry-finished events to the same callback.
     */
    public static Subscription<CacheKey2, Result> bind(
            final Source<CacheKey2, Result> source,
            final ExecutionCallback callback) {
        callback.onEntryRemoved(source);

        Observer2<CacheKey2> observer = new Observer2<CacheKey2>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onRefresh() {
                callback.onRefresh();
            }

            @Override
            public void onEntryFinished(CacheKey2 key) {
                callback.onEntryFinished(key);
            }
        };
        return new Subscription<>(source, observer);
    }
}
