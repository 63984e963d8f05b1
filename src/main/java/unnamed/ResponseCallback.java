package unnamed;

import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;

public interface ResponseCallback<T> extends Producer<T> {
    /**
     * Starts producing results for the request of the context and hands them to the consumer.
     *
     * @param consumer receives the results
     * @param context  the request and its listener
     */
    void onResult(Consumer<T> consumer, ProducerContext context);

    @Override
    default void produceResults(Consumer<T> consumer, ProducerContext context) {
        onResult(consumer, context);
    }
}
