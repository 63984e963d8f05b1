/*
 * Wraps another resource, delegating class, value and size lookups to it, and counts acquire and
 * release calls so that the listener is told, under the holder's key, each time the count drops
 * back to zero. recycle is allowed once and only while nothing holds the resource, and acquire is
 * refused after that; the wrapped resource is recycled only when the holder was built recyclable.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Wraps a resource and counts its users. When the last user releases it, the listener gets it
 * back under its key.
 */
public class ResourceHolder<Z> implements Resource<Z> {
    public final boolean isMemoryCacheable;
    public final boolean isRecyclable;
    public final Resource<Z> resource;
    public final ReleaseListener listener;
    public final Key key;

    /**
     * Number of acquire calls not yet matched by release; guarded by this object's lock.
     */
    public int acquired;
    public boolean isRecycled;

    public interface ReleaseListener {
        void onResourceReleased(Key key, ResourceHolder<?> resource);
    }

    public ResourceHolder(Resource<Z> toWrap, boolean isMemoryCacheable, boolean isRecyclable,
                          Key key, ReleaseListener listener) {
        this.resource = Preconditions.checkNotNull(toWrap);
        this.isMemoryCacheable = isMemoryCacheable;
        this.isRecyclable = isRecyclable;
        this.key = key;
        this.listener = Preconditions.checkNotNull(listener);
    }

    public Resource<Z> getResource() {
        return resource;
    }

    public boolean isMemoryCacheable() {
        return isMemoryCacheable;
    }

    @NonNull
    @Override
    public Class<Z> getResourceClass() {
        return resource.getResourceClass();
    }

    @NonNull
    @Override
    public Z get() {
        return resource.get();
    }

    @Override
    public int getSize() {
        return resource.getSize();
    }

    @Override
    public synchronized void recycle() {
        if (acquired > 0) {
            throw new IllegalStateException("Cannot recycle a resource while it is still acquired");
        }
        if (isRecycled) {
            throw new IllegalStateException("Cannot recycle a resource that has already been recycled");
        }
        isRecycled = true;
        // A non-recyclable holder still becomes recycled, so later acquire calls fail, but the
        // wrapped resource is left untouched.
        if (isRecyclable) {
            resource.recycle();
        }
    }

    public synchronized void acquire() {
        if (isRecycled) {
            throw new IllegalStateException("Cannot acquire a recycled resource");
        }
        ++acquired;
    }

    public void release() {
        boolean release = false;
        synchronized (this) {
            if (acquired <= 0) {
                throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
            }
            if (--acquired == 0) {
                release = true;
            }
        }
        // The listener runs outside the lock, once the count has reached zero; e.g. two acquires
        // then two releases call it once, on the second release.
        if (release) {
            listener.onResourceReleased(key, this);
        }
    }

    @Override
    public synchronized String toString() {
        return "ResourceHolder{isMemoryCacheable=" + isMemoryCacheable + ", key=" + key
                + ", acquired=" + acquired + ", isRecycled=" + isRecycled + ", resource=" + resource + '}';
    }
}
