/*
 * Image fetch step that reads an encoded image straight from the request's local source file
 * through the base fetcher's readStream, using the file length as the size argument.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class LocalFileFetchProducer extends BaseNetworkFetcher {
    public LocalFileFetchProducer(Executor ioExecutor, PooledByteBufferFactory bufferFactory) {
        super(ioExecutor, bufferFactory);
    }

    @Override
    public EncodedImage fetchSync(ImageRequest fetchState) throws IOException {
        // The file length in bytes is narrowed to int before it is passed to readStream; the
        // stream is opened on the path string of the source file.
        return readStream(new FileInputStream(fetchState.getSourceFile().toString()),
                (int) fetchState.getSourceFile().length());
    }

    @Override
    public String getProducerName() {
        return "LocalFileFetchProducer";
    }
}
