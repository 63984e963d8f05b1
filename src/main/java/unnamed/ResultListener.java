package unnamed;

import androidx.annotation.NonNull;

import okhttp3.Response;

/**
 * Callback for a finished Response. The result is annotated as never null.
 */
public interface ResultListener {
    void onResult(@NonNull Response result);
}
