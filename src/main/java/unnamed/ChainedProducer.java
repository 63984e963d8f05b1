package unnamed;

public class ChainedProducer implements ResponseCallback<ImageResult> {
  public final ResponseCallback<ImageResult> primaryProducer;
  public final ResponseCallback<ImageResult> secondaryProducer;

  public ChainedProducer(
      ResponseCallback<ImageResult> primaryProducer,
      ResponseCallback<ImageResult> secondaryProducer) {
    this.primaryProducer = primaryProducer;
    this.secondaryProducer = secondaryProducer;
  }

  @Override
  public void onResult(
      final ImageConsumer<ImageResult> consumer,
      RequestContext producerContext) {
    ResultConsumer resultConsumer = new ResultConsumer(consumer, producerContext);
    primaryProducer.onResult(resultConsumer, producerContext);
  }

  public class ResultConsumer extends ForwardingConsumer<ImageResult, ImageResult> {

    public RequestContext producerContext;

    public ResultConsumer(ImageConsumer<ImageResult> consumer, RequestContext producerContext) {
      super(consumer);
      this.producerContext = producerContext;
    }

    @Override
    public void onNewResult(ImageResult newResult, int status) {
      ImageRequestInfo imageRequest = producerContext.getImageRequest();

      boolean isLast = ConsumerStatus.isLastStatus(status);
      // Make sure the image is big enough for the target; if it is, let the terminal consumer know
      // about the result, otherwise - chain down.
      boolean isBigEnough = ImageSizes.fitsMinSizeOriented(newResult, imageRequest.getResizeOptions());

      if (newResult != null && (isBigEnough || imageRequest.acceptsUndersizedResult())) {
        if (isLast && isBigEnough) {
          getConsumer().deliverResult(newResult, status);
        } else {
          // We must note that image is partial, so "last" was turned off.
          int incompleteStatus = ConsumerStatus.turnOffFlag(status, 1);
          getConsumer().deliverResult(newResult, incompleteStatus);
        }
      }

      if (isLast && !isBigEnough) {
        // Close the undersized result and fall back to the secondary producer.
        ImageResult.closeSafely(newResult);
        secondaryProducer.onResult(getConsumer(), producerContext);
      }
    }

    @Override
    public void onFailure(Throwable t) {
      secondaryProducer.onResult(getConsumer(), producerContext);
    }
  }
}
