/*
 * Wraps another ResponseCallback so that each consumer passed in is first wrapped in
 * ConsumerWrapper, which parses an EncodedImage's metadata when it is missing before handing the
 * image on. Results and flags otherwise pass through unchanged.
 */
package unnamed;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.ProducerContext;

public class ProducerDelegate implements ResponseCallback<EncodedImage> {

    public final ResponseCallback<EncodedImage> upstream;

    public ProducerDelegate(ResponseCallback<EncodedImage> upstream) {
        this.upstream = upstream;
    }

    @Override
    public void onResult(Consumer<EncodedImage> consumer, ProducerContext context) {
        // Because of this wrapping, the upstream callback delivers into ConsumerWrapper instead of
        // the caller's consumer.
        upstream.onResult(new ConsumerWrapper(consumer), context);
    }

    public static class ConsumerWrapper extends DelegatingConsumer<EncodedImage, EncodedImage> {
        public ConsumerWrapper(Consumer<EncodedImage> producerFactory) {
            super(producerFactory);
        }

        // Parses the image's metadata before passing it on when it is not yet available.
        @Override
        public void onNewResultImpl(EncodedImage image, int flags) {
            if (image == null) {
                // A null result is still forwarded with its flags, so the downstream consumer gets
                // the call either way.
                getConsumer().onNewResult(null, flags);
                return;
            }

            // The check avoids parsing metadata again when an earlier step has already filled it
            // in.
            if (!EncodedImage.isMetaDataAvailable(image)) {
                image.parseMetaData();
            }

            getConsumer().onNewResult(image, flags);
        }
    }
}
