package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Receives a response together with both the original request and the base request.
 */
public interface ResponseHandler {
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void handle(@NonNull Response2 response2, @NonNull Request2 original, @NonNull Request2 baseRequest);
}
