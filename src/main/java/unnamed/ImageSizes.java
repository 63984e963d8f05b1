/*
 * Checks an image against a minimum size after scaling each side by 1.3333334, swapping sides for
 * orientation 90 or 270; a null minimum means 2048 by 2048, and null info always fails.
 */
package unnamed;

public final class ImageSizes {

  public static boolean fitsMinSizeOriented(ImageInfo info, ImageSize minSize) {
    if (info == null) {
      return false;
    }

    int o = info.getOrientation();
    boolean flip = o == 90 || o == 270; // swap width and height
    return flip
        ? fitsMinSize(info.getHeight(), info.getWidth(), minSize)
        : fitsMinSize(info.getWidth(), info.getHeight(), minSize);
  }

  public static int scaleUp(int dim) {
    // The cast truncates toward zero, so 1536 becomes 2048 while 1535 becomes 2046.
    return (int) (dim * 1.3333334F);
  }

  public static boolean fitsMinSize(int w, int h, ImageSize minSize) {
    if (minSize == null) {
      return scaleUp(w) >= 2048 && scaleUp(h) >= 2048;
    }
    int mw = minSize.width;
    int mh = minSize.height;
    return scaleUp(w) >= mw && scaleUp(h) >= mh;
  }
}
