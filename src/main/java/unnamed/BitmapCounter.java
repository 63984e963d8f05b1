/*
 * Tracks how many bitmaps are registered and their combined byte size, and refuses any
 * registration that would pass either limit. tryAdd and remove change the two counters under the
 * instance lock. The releaser pairs remove with recycling, so bitmaps released through it keep the
 * totals in step.
 */
package unnamed;

import android.graphics.Bitmap;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.imageutils.BitmapUtil;

/**
 * Counts registered bitmaps and their total size within a maximum count and size.
 */
public class BitmapCounter {

    public final int maxCount;
    public final int maxSize;
    public final ResourceReleaser<Bitmap> releaser;

    public int count;
    public long totalSize;

    /**
     * Both limits must be positive; zero or a negative value throws IllegalArgumentException.
     */
    public BitmapCounter(int maxCount, int maxSize) {
        Preconditions.checkArgument(maxCount > 0);
        Preconditions.checkArgument(maxSize > 0);
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        this.releaser = new ResourceReleaser<Bitmap>() {
            @Override
            public void release(Bitmap value) {
                // recycle runs in finally, so the bitmap is freed even when remove rejects it.
                try {
                    remove(value);
                } finally {
                    value.recycle();
                }
            }
        };
    }

    public synchronized boolean tryAdd(Bitmap bitmap) {
        final int size = BitmapUtil.getSizeInBytes(bitmap);
        // Example with maxCount 2 and maxSize 100: a 60-byte bitmap makes count 1 and total 60; a
        // further 50-byte one would reach 110, so it is refused and nothing changes.
        if (count >= maxCount || totalSize + size > maxSize) {
            return false;
        }
        count++;
        totalSize += size;
        return true;
    }

    public synchronized void remove(Bitmap bitmap) {
        // The size is computed again here, so it equals what tryAdd added only if the bitmap's
        // byte size has not changed since then.
        int size = BitmapUtil.getSizeInBytes(bitmap);
        Preconditions.checkState(count > 0, "No bitmaps registered.");
        Preconditions.checkArgument(size <= totalSize,
                "Bitmap size bigger than the total registered size: %d, %d",
                size,
                totalSize);
        totalSize -= size;
        count--;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized int getMaxCount() {
        return maxCount;
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public ResourceReleaser<Bitmap> getReleaser() {
        return releaser;
    }

    public synchronized long getTotalSize() {
        return totalSize;
    }
}
