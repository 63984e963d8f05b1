/*
 * Declares one callback that takes an OkHttp response and two requests; RestrictTo limits callers
 * to the library, its group and subclasses.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import okhttp3.Request;
import okhttp3.Response;

public interface ResponseHandler {
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void handle(@NonNull Response response2, @NonNull Request original, @NonNull Request baseRequest);
}
