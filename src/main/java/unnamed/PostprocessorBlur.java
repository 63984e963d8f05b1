/*
 * Blurs a copy of a bitmap with an iterative native box blur, and identifies its output by a cache
 * key built from the iteration count and the radius.
 */
package unnamed;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

import java.util.Locale;
import com.facebook.common.internal.Preconditions;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;

public class PostprocessorBlur extends BasePostprocessor {
  public final int iterations;

  public final int blurRadius;

  public CacheKey cacheKey;

  public PostprocessorBlur(int blurRadius) {
    // Uses 3 iterations when only a radius is given.
    this(3, blurRadius);
  }

  public PostprocessorBlur(final int itrs, final int blurRadius) {
    super();
    // Both the iteration count and the radius must be positive, or construction fails.
    Preconditions.checkArgument(itrs > 0);
    Preconditions.checkArgument(blurRadius > 0);
    this.iterations = itrs;
    this.blurRadius = blurRadius;
  }

  @Override
  public CacheKey getPostprocessorCacheKey() {
    // Built lazily on the first call; for example, 3 iterations with radius 5 give the key "i3r5",
    // and the null locale means no locale-specific formatting is applied.
    if (cacheKey == null) {
      cacheKey =
          new SimpleCacheKey(
              String.format((Locale) null, "i%dr%d", iterations, blurRadius));
    }
    return cacheKey;
  }

  @Override
  public void postProcessInPlace(Bitmap bitmap) {
    NativeBlurFilter.iterativeBoxBlur(bitmap, iterations, blurRadius);
  }
}
