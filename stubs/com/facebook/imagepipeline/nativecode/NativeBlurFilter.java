// Stand-in for Fresco's NativeBlurFilter (native filters module, not served): the same box blur
// written in Java.
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;

public class NativeBlurFilter {

    /**
     * Blurs the bitmap in place with a box blur of the given radius, run horizontally and then
     * vertically, iterations times.
     */
    public static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
        Preconditions.checkNotNull(bitmap);
        Preconditions.checkArgument(iterations > 0);
        Preconditions.checkArgument(blurRadius > 0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[Math.max(w, h)];
        for (int it = 0; it < iterations; it++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, y * w, 1, w, blurRadius, tmp);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, blurRadius, tmp);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurLine(int[] px, int start, int stride, int len, int r, int[] out) {
        for (int i = 0; i < len; i++) {
            int a = 0, red = 0, g = 0, b = 0, n = 0;
            for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                int c = px[start + k * stride];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
            out[i] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
        }
        for (int i = 0; i < len; i++) {
            px[start + i * stride] = out[i];
        }
    }
}
