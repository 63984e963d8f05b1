/*
 * Contract for a named image-content writer: canWrite and accepts let callers check a source,
 * cache key, target size and options before write streams output and returns a result.
 */
package unnamed;

import com.facebook.cache.common.CacheKey;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentWriter {
  String getName();

  boolean canWrite(SourceImage dataSource, CacheKey cacheKey,
                   ImageSize targetImageSize);

  WriteResult write(SourceImage dataSource, OutputStream outputStream,
                          CacheKey cacheKey, ImageSize targetImageSize,
                          WriteOptions options, Integer postProcessRounds) throws IOException;

  boolean accepts(WriteOptions options);
}
