/*
 * Keeps track of resources that are currently handed out, keyed by Key, through weak references
 * that all report to one ReferenceQueue. activate and deactivate change the map under the instance
 * lock and release any entry they displace. A task started by the constructor blocks on the queue
 * until shutdown is set. When a ResourceHolder is collected, that task removes its entry and, if
 * the holder was memory-cacheable and its Resource was kept, wraps the Resource in a new
 * ResourceHolder and gives it to listener. get does the same cleanup when it finds a collected
 * referent before the queue thread does.
 */
package unnamed;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 正在使用中的资源集合
 * 资源以弱引用保存，弱引用被回收后从集合中移除，
 * 并在允许保留时通过{@link ResourceHolder.ReleaseListener#onResourceReleased(Key, ResourceHolder)}交回监听器。
 */
public final class ActiveResources {

    /**
     * When true, each new reference to a cacheable holder also keeps a strong pointer to the
     * underlying Resource, so the Resource can be handed back after the holder itself is
     * collected.
     */
    public final boolean retentionAllowed;

    /**
     * The queue loop checks this between items, and it is volatile so the monitor thread sees a
     * write from another thread. Because remove() blocks, the flag is only read again after the
     * next reference is dequeued or the wait is interrupted.
     */
    public volatile boolean shutdown;
    @Nullable
    public volatile CleanupListener cleanupListener;

    /**
     * 资源的key： 资源弱引用 的映射Map
     */
    @VisibleForTesting
    public final Map<Key, ResourceWeakReference> activeResources = new HashMap<>();
    /**
     * Every ResourceWeakReference is registered here, so the reference of a collected holder shows
     * up on this queue for cleanReferenceQueue.
     */
    public final ReferenceQueue<ResourceHolder<?>> referenceQueue = new ReferenceQueue<>();

    /**
     * Receives the resources recovered from collected holders; it is assigned through setListener
     * and read by cleanupActiveReference.
     */
    public ResourceHolder.ReleaseListener listener;

    /**
     * 构造方法
     *
     * @param isActiveResourceRetentionAllowed 是否保留Active资源
     */
    public ActiveResources(boolean isActiveResourceRetentionAllowed) {
        // The monitor gets its own single thread named glide-active-resources. The background
        // priority is set inside the wrapping Runnable so that it applies to the thread that
        // actually runs the loop.
        this(isActiveResourceRetentionAllowed, Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "glide-active-resources");
            }
        }));
    }

    @VisibleForTesting
    public ActiveResources(boolean isActiveResourceRetentionAllowed,
                    Executor monitorClearedResourcesExecutor) {
        this.retentionAllowed = isActiveResourceRetentionAllowed;

        // The submitted task does not return until shutdown is set, so the executor's thread stays
        // busy draining the queue for the life of this instance.
        monitorClearedResourcesExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanReferenceQueue();
            }
        });
    }

    /**
     * Registers resource under key and replaces any earlier reference. The replaced reference is
     * released, so it drops its Resource and its referent and is no longer enqueued by the
     * collector.
     */
    public synchronized void activate(Key key, ResourceHolder<?> resource) {
        ResourceWeakReference toPut =
                new ResourceWeakReference(key, resource, referenceQueue, retentionAllowed);
        ResourceWeakReference removed = activeResources.put(key, toPut);
        if (removed != null) {
            removed.releaseResource();
        }
    }

    /**
     * Drops and releases the entry for key; a key that is not present is ignored.
     */
    public synchronized void deactivate(Key key) {
        ResourceWeakReference removed = activeResources.remove(key);
        if (removed != null) {
            removed.releaseResource();
        }
    }

    /**
     * 返回key对应的活动资源；
     * 若弱引用已被回收，则将其从activeResources映射中清除。
     *
     * @param key 资源的key
     * @return 活动的资源，没有时返回null
     */
    @Nullable
    public synchronized ResourceHolder<?> get(Key key) {
        ResourceWeakReference activeRef = activeResources.get(key);
        if (activeRef == null) {
            return null;
        }

        // A null referent means the holder was collected but the queue thread has not handled it
        // yet, so the entry is cleaned up here and null is returned.
        ResourceHolder<?> active = activeRef.get();
        if (active == null) {
            cleanupActiveReference(activeRef);
        }
        return active;
    }

    /**
     * Removes the key under the lock and then, outside the inner block, wraps the kept Resource
     * for listener. References to non-cacheable holders stop right after removal. So do references
     * whose Resource was never kept because retention was off, or was nulled by releaseResource.
     */
    public void cleanupActiveReference(@NonNull ResourceWeakReference ref) {
        synchronized (this) {
            //从活动资源集中删除引用
            activeResources.remove(ref.key);

            //只有可缓存且仍持有资源的引用才交回监听器
            if (!ref.isCacheable || ref.resource == null) {
                return;
            }
        }

        // The new holder wraps the same Resource and key and points at the current listener.
        ResourceHolder<?> newResource = new ResourceHolder<>(
                ref.resource, true, false
                , ref.key, listener);
        listener.onResourceReleased(ref.key, newResource);
    }


    public void cleanReferenceQueue() {
        while (!shutdown) {
            try {
                // Blocks until the collector enqueues a reference. The cast holds because only
                // ResourceWeakReference instances are created with this queue.
                ResourceWeakReference ref = (ResourceWeakReference) referenceQueue.remove();
                cleanupActiveReference(ref);

                // 通知清理回调（如已设置）
                CleanupListener current = cleanupListener;
                if (current != null) {
                    current.onCleanup();
                }
            } catch (InterruptedException e) {
                // 恢复线程的中断标志
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Holding both monitors makes the assignment wait for any code that is synchronized on either
     * the listener or this instance.
     */
    public void setListener(ResourceHolder.ReleaseListener listener) {
        // 先锁定监听器，再锁定自身
        synchronized (listener) {
            synchronized (this) {
                this.listener = listener;
            }
        }
    }

    /**
     *  资源的弱引用
     */
    @VisibleForTesting
    public static final class ResourceWeakReference extends WeakReference<ResourceHolder<?>> {
        /**
         * The key stays strongly reachable, so the map entry can still be found and removed after
         * the referent is gone.
         */
        public final Key key;
        /**
         * A strong pointer to the holder's Resource, set only when the holder is memory-cacheable
         * and retention is allowed. It outlives the weak referent so cleanupActiveReference can
         * recover it, and it becomes null after releaseResource.
         */
        @Nullable
        public Resource<?> resource;
        public final boolean isCacheable;

        public ResourceWeakReference(@NonNull Key key,
                              @NonNull ResourceHolder<?> referent, @NonNull ReferenceQueue<? super ResourceHolder<?>> queue,
                              boolean isActiveResourceRetentionAllowed) {
            super(referent, queue);
            this.key = Preconditions.checkNotNull(key);
            this.resource = referent.isMemoryCacheable() && isActiveResourceRetentionAllowed
                    ? Preconditions.checkNotNull(referent.getResource()) : null;
            // Stored separately from resource, because resource is also null whenever retention is
            // off.
            isCacheable = referent.isMemoryCacheable();
        }

        /**
         * Drops the strong Resource pointer and clears the referent, so any later cleanup of this
         * reference hands nothing to the listener.
         */
        public void releaseResource() {
            resource = null;
            clear();
        }
    }

    /**
     * Called on the monitor thread after each dequeued reference has been cleaned up.
     */
    @VisibleForTesting
    public interface CleanupListener {
        void onCleanup();
    }
}
