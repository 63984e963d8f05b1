package unnamed;

import androidx.annotation.NonNull;

/**
 * Callback for a finished Response2. The result is annotated as never null.
 */
public interface ResultListener {
    void onResult(@NonNull Response2 result);
}
