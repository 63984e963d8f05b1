/*
 * Fetches an encoded image for a pipeline request away from the caller's thread. onResult wraps
 * the subclass's blocking fetchSync in a stateful runnable, links the request's cancellation to
 * that runnable, and hands it to the fetch executor. The runnable tells the producer listener
 * whether the fetch produced an image and passes the result to the consumer. Subclasses implement
 * fetchSync and getProducerName, and can turn a response stream into an image backed by a pooled
 * buffer with readStream or readIntoPooledBuffer, which close the stream in all cases.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import com.facebook.common.internal.Closeables;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerListener;
import com.facebook.imagepipeline.producers.StatefulProducerRunnable;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class BaseNetworkFetcher implements ResponseCallback<EncodedImage> {

  /**
   * Runs each fetch runnable built in onResult, so the blocking fetch holds whichever thread this
   * executor supplies.
   */
  public final Executor fetchExecutor;
  /**
   * Source of the pooled buffers that hold downloaded bytes in readIntoPooledBuffer.
   */
  public final PooledByteBufferFactory pooledByteBufferFactory;


  public BaseNetworkFetcher(
      Executor fetchExecutor,
      PooledByteBufferFactory pooledByteBufferFactory) {
    this.fetchExecutor = fetchExecutor;
    this.pooledByteBufferFactory = pooledByteBufferFactory;
  }

  @Override
  public void onResult(
      final Consumer<EncodedImage> consumer,
      final ProducerContext context) {
    final ProducerListener listener = context.getListener();
    final String requestId = context.getId();
    final ImageRequest request = context.getImageRequest();

    // A new runnable is built for each call, so each request gets its own cancellable state.
    final StatefulProducerRunnable<EncodedImage> fetchState =
        new StatefulProducerRunnable<EncodedImage>(
            consumer,
            listener,
            getProducerName(),
            requestId) {
          @Override
          public void disposeResult(EncodedImage result) {
            EncodedImage.closeSafely(result);
          }

          @Override
          public EncodedImage getResult() throws Exception {
            EncodedImage result = BaseNetworkFetcher.this.fetchSync(request);

            // A null fetch is reported as the ultimate producer reached without success, and null
            // is passed on as the result.
            if (result == null) {
              listener.onUltimateProducerReached(
                  requestId, BaseNetworkFetcher.this.getProducerName(), false);
              return null;
            }

            // Reads the image's metadata from the encoded bytes before the image leaves this
            // producer.
            result.parseMetaData();

            listener.onUltimateProducerReached(
                requestId, BaseNetworkFetcher.this.getProducerName(), true);
            return result;
          }
        };

    context.addCallbacks(
        new BaseProducerContextCallbacks() {
          @Override
          public void onCancellationRequested() {
            // Cancelling the request cancels the pending fetch runnable through this callback.
            fetchState.cancel();
          }
        });

    // Returns at once; the fetch and the listener calls in getResult run on the executor's thread.
    fetchExecutor.execute(fetchState);
  }

  public EncodedImage readIntoPooledBuffer(
          InputStream inputStream,
          int contentLength
          ) throws IOException {
    // Starts as null and stays null if creating the buffer throws.
    CloseableReference pooledByteBuffer = null;
    try {
      // Without a known length the buffer grows as it reads
      if (contentLength <= 0) {
        pooledByteBuffer =
                CloseableReference.of(pooledByteBufferFactory.newByteBuffer(inputStream));
      } else {
        // A positive length, such as 2048 taken from a response, is given to the factory as the
        // buffer's initial capacity.
        pooledByteBuffer =
                CloseableReference.of(pooledByteBufferFactory.newByteBuffer(inputStream, contentLength));
      }

      return new EncodedImage(pooledByteBuffer);
    } finally {
      // Runs on success and on failure: the stream is always closed, and this method's own buffer
      // reference is released once the image has been built from it.
      Closeables.closeQuietly(inputStream);
      CloseableReference.closeSafely(pooledByteBuffer);
    }
  }

  public EncodedImage readStream(InputStream responseData, int responseContentLength)
      throws IOException {
    // Delegates unchanged; because this method is public and not final, a subclass can override it
    // to change how responses are read.
    return readIntoPooledBuffer(responseData, responseContentLength);
  }

  /**
   * Blocking fetch run on the executor thread; returning null ends the request without an image.
   */
  public abstract EncodedImage fetchSync(ImageRequest request) throws IOException;

  /**
   * Name reported to the producer listener for this fetcher's events.
   */
  public abstract String getProducerName();
}
