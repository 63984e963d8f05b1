package unnamed;

/**
 * Every consumer passed upstream is wrapped, so each result goes through ConsumerWrapper.
 */
public class ProducerDelegate implements ResponseCallback<CloseableImage> {

    public final ResponseCallback<CloseableImage> upstream;

    public ProducerDelegate(ResponseCallback<CloseableImage> upstream) {
        this.upstream = upstream;
    }

    @Override
    public void onResult(Consumer<CloseableImage> consumer, FetchContext context) {
        upstream.onResult(new ConsumerWrapper(consumer), context);
    }

    public static class ConsumerWrapper extends ForwardingConsumer<CloseableImage, CloseableImage> {
        public ConsumerWrapper(Consumer<CloseableImage> producerFactory) {
            super(producerFactory);
        }

        // Parses the image's metadata before passing it on when it is not yet available.
        @Override
        public void consume(CloseableImage image, int flags) {
            // A null result is forwarded with its flags unchanged, and no metadata is parsed.
            if (image == null) {
                getConsumer().deliver(null, flags);
                return;
            }

            // The check keeps an image that already has metadata from being parsed again.
            if (!CloseableImage.hasMetadata(image)) {
                image.parseMetadata();
            }

            getConsumer().deliver(image, flags);
        }
    }
}
