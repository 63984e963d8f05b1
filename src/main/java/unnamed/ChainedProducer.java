/*
 * Asks a primary image source first and falls back to a secondary one when the primary fails or
 * its final image is too small for the requested resize options. ResultConsumer sits between the
 * primary and the real consumer. It forwards images that are big enough, and also undersized
 * previews when local thumbnail previews are enabled. Any forwarded image that is not both final
 * and big enough goes out marked as not last.
 */
package unnamed;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseConsumer;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ThumbnailSizeChecker;
import com.facebook.imagepipeline.request.ImageRequest;

public class ChainedProducer implements ResponseCallback<EncodedImage> {
  public final ResponseCallback<EncodedImage> primaryProducer;
  public final ResponseCallback<EncodedImage> secondaryProducer;

  public ChainedProducer(
      ResponseCallback<EncodedImage> primaryProducer,
      ResponseCallback<EncodedImage> secondaryProducer) {
    this.primaryProducer = primaryProducer;
    this.secondaryProducer = secondaryProducer;
  }

  @Override
  public void onResult(
      final Consumer<EncodedImage> consumer,
      ProducerContext producerContext) {
    ResultConsumer resultConsumer = new ResultConsumer(consumer, producerContext);
    primaryProducer.onResult(resultConsumer, producerContext);
  }

  public class ResultConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {

    public ProducerContext producerContext;

    public ResultConsumer(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
      super(consumer);
      this.producerContext = producerContext;
    }

    @Override
    public void onNewResultImpl(EncodedImage newResult, int status) {
      ImageRequest imageRequest = producerContext.getImageRequest();

      boolean isLast = BaseConsumer.isLast(status);
      // Make sure the image is big enough for the target; if it is, let the terminal consumer know
      // about the result, otherwise - chain down.
      boolean isBigEnough = ThumbnailSizeChecker.isImageBigEnough(newResult, imageRequest.getResizeOptions());

      // Null results are never forwarded, and an undersized image is forwarded only as a preview.
      if (newResult != null && (isBigEnough || imageRequest.getLocalThumbnailPreviewsEnabled())) {
        if (isLast && isBigEnough) {
          getConsumer().onNewResult(newResult, status);
        } else {
          // We must note that image is partial, so "last" was turned off.
          int incompleteStatus = BaseConsumer.turnOffStatusFlag(status, 1);
          // Clearing flag 1, the last-result bit, keeps the consumer waiting. For example, a final
          // but undersized preview goes out with the bit cleared, and the secondary producer then
          // supplies the real result.
          getConsumer().onNewResult(newResult, incompleteStatus);
        }
      }

      if (isLast && !isBigEnough) {
        // Close the undersized result and fall back to the secondary producer.
        EncodedImage.closeSafely(newResult);
        secondaryProducer.onResult(getConsumer(), producerContext);
      }
    }

    @Override
    public void onFailureImpl(Throwable t) {
      // Any primary failure hands the same real consumer and context to the secondary producer.
      secondaryProducer.onResult(getConsumer(), producerContext);
    }
  }
}
