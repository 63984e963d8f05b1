/*
 * Builds a default CacheConfig whose limits grow with the device's processor count.
 */
package unnamed;

import android.util.SparseIntArray;

public class MemoryConfigs {

  public static final int processorCount = Runtime.getRuntime().availableProcessors();

  /**
   * Keys double from minSize up to maxSize; 128K to 4M gives six keys, each mapped to size.
   */
  public static SparseIntArray createSizeMap(int minSize, int maxSize, int size) {
    final SparseIntArray cacheSizes = new SparseIntArray();
    while (minSize <= maxSize) {
      cacheSizes.put(minSize, size);
      minSize *= 2;
    }
    return cacheSizes;
  }

  public static CacheConfig createDefaultConfig() {
    return new CacheConfig(
        4 * 1024 * 1024,
        processorCount * 4 * 1024 * 1024,
        createSizeMap(128 * 1024, 4 * 1024 * 1024, processorCount),
        128 * 1024,
        4 * 1024 * 1024,
        processorCount
    );
  }
}
