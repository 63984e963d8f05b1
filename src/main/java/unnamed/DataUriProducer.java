/*
 * Image fetcher for data: URIs that turns the URI's own text into bytes and copies them into a
 * pooled buffer. The superclass is given the caller-thread executor, so the work runs on the
 * thread that asks for it. The header before the first comma decides between base64 and percent
 * decoding.
 */
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class DataUriProducer extends BaseNetworkFetcher {
  public DataUriProducer(
          PooledByteBufferFactory executor) {
    super(CallerThreadExecutor.getInstance(), executor);
  }

  @Override
  public EncodedImage fetchSync(ImageRequest fetchState) throws IOException {
      // The whole URI string is decoded, and the length of the resulting byte array sets the size
      // passed to readIntoPooledBuffer.
      byte[] bytes = decodeDataUri(fetchState.getSourceUri().toString());
      ByteArrayInputStream is = new ByteArrayInputStream(bytes);
      return readIntoPooledBuffer(is, bytes.length);

  }

  public static byte[] decodeDataUri(String dataUri) {
    // A string shorter than five characters makes substring throw before the check. A string with
    // no comma makes indexOf return -1, and the substring two lines below then throws.
    Preconditions.checkArgument(dataUri.substring(0, 5).equals("data:"));

    // Only the first comma splits header from data, so later commas stay in the data block.
    // Example: "data:image/png;base64,..." gives the header "data:image/png;base64".
    int dataPartIndex = dataUri.indexOf(',');
    String dataHeader = dataUri.substring(0, dataPartIndex);
    String dataBlock = dataUri.substring(dataPartIndex + 1, dataUri.length());

    // Non-base64 data is percent-decoded and then turned into bytes with the platform default
    // charset.
    if (isBase64Header(dataHeader))
      return Base64.decode(dataBlock, Base64.DEFAULT);
    else
      return Uri.decode(dataBlock).getBytes();
  }

  // The header is base64 encoded when its last ';'-separated segment is "base64".
  public static boolean isBase64Header(String dataHeader) {
    // split drops trailing empty strings, so "data:x;base64;" still ends in the segment "base64"
    // and counts as base64.
    if (!dataHeader.contains(";"))
      return false;

    String[] dataHeaderSegments = dataHeader.split(";");
    String lastSegment = dataHeaderSegments[dataHeaderSegments.length - 1];
    return lastSegment.equals("base64");
  }

  @Override
  public String getProducerName() {
    return "DataFetchProducer";
  }
}
