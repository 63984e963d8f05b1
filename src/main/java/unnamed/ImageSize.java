/*
 * Immutable size value with width and height, an extra scale factor and an aspect ratio. Both
 * dimensions must be positive. Equality, hashing and the "WxH" text use only width and height.
 */
package unnamed;

import java.util.Locale;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.util.HashCodeUtil;

public class ImageSize {
    public final int width;
    public final int height;
    public final float scale;
    public final float aspectRatio;

    public ImageSize(int width, int height) {
        // The shorter constructors fill in fixed defaults: scale 2048.0f and aspect ratio
        // 0.6666667f.
        this(width, height, 2048.0f);
    }

    public ImageSize(int width, int height, float originalToTargetScale) {
        this(width, height, originalToTargetScale, 0.6666667f);
    }

    public ImageSize(int width, int height, float originalToTargetScale, float aspectRatio) {
        // A width or height of zero or less fails this check with an IllegalArgumentException
        // before any field is set.
        Preconditions.checkArgument(width > 0);
        Preconditions.checkArgument(height > 0);

        this.width = width;
        this.height = height;
        this.scale = originalToTargetScale;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ImageSize)) return false;

        ImageSize imageSize = (ImageSize) o;
        // scale and aspectRatio are ignored here, so 100x50 sizes with different scales compare
        // equal, in line with hashCode.
        return width == imageSize.width && height == imageSize.height;
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(width, height);
    }

    @Override
    public String toString() {
        // A null Locale means no localization is applied, so 640 by 480 always prints as
        // "640x480".
        return String.format((Locale) null, "%dx%d", width, height);
    }
}
