/*
 * Produces a processed copy of a bitmap. process allocates a destination the same size as the
 * source. processInto then copies the source into it and calls the postProcessInPlace hook, which
 * does nothing here, so subclasses override that hook to change pixels.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.Postprocessor;

public abstract class BasePostprocessor implements Postprocessor {

  public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * When both configs match, the direct native copy is used; any mismatch goes through a canvas
   * draw at the origin.
   */
  public static void copyBitmap(Bitmap destBitmap, Bitmap sourceBitmap) {
    if (destBitmap.getConfig() == sourceBitmap.getConfig()) {
      Bitmaps.copyBitmap(destBitmap, sourceBitmap);
    } else {
      // Draw the image using Android canvas. This implicitly converts it to destination config.
      Canvas canvas = new Canvas(destBitmap);
      canvas.drawBitmap(
          sourceBitmap,
          0,
          0,
          null);
    }
  }

  @Override
  public String getName() {
    return "Unknown postprocessor";
  }

  @Override
  public CacheKey getPostprocessorCacheKey() {
    // No key is given, so nothing identifies this postprocessor's output for caching.
    return null;
  }

  @Override
  public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
    Bitmap.Config sourceBitmapConfig = sourceBitmap.getConfig();
    // A source whose config is null gets an ARGB_8888 destination.
    CloseableReference<Bitmap> destBitmapRef =
        bitmapFactory.createBitmap(
            sourceBitmap.getWidth(),
            sourceBitmap.getHeight(),
            sourceBitmapConfig != null ? sourceBitmapConfig : DEFAULT_CONFIG);

    try {
      processInto(destBitmapRef.get(), sourceBitmap);
      // Returns a clone and closes the original in finally, so the caller holds the only
      // reference, and the bitmap is released if processInto throws.
      return CloseableReference.cloneOrNull(destBitmapRef);
    } finally {
      CloseableReference.closeSafely(destBitmapRef);
    }
  }

  public void processInto(Bitmap destBitmap, Bitmap sourceBitmap) {
    copyBitmap(destBitmap, sourceBitmap);
    postProcessInPlace(destBitmap);
  }

  public void postProcessInPlace(Bitmap bitmap) {

  }
}
