package unnamed;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Callbacks for the outcome of a load.
 *
 * @param <R> The type of the loaded resource.
 */
public interface LoadListener<R>
{
    /**
     * A callback indicating that the load finished successfully.
     *
     * @param resource   The loaded resource.
     * @param model      The model that was loaded.
     * @param target     The target being loaded into.
     * @param dataSource The data source we loaded from.
     * @param isFirstResource True if this is the first resource to show.
     */
    boolean onResourceReady(
        R resource,
        Object model,
        Target<R> target,
        DataSource dataSource,
        boolean isFirstResource);

    /**
     * A callback indicating that the load failed.
     *
     * @param exception The error of the load, may be {@code null}.
     * @param model     The model we were loading.
     * @param target    The target we were loading into.
     * @param isFirstResource True if this is the first time we've tried to do this load.
     */
    boolean onLoadFailed(
        @Nullable GlideException exception,
        Object model,
        Target<R> target,
        boolean isFirstResource);
}
