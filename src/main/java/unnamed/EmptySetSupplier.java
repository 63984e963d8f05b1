/*
 * Returns Collections.emptySet(), an immutable empty set, on every call and never null.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public final class EmptySetSupplier
            implements SetSupplier
{
    @Override
    @NonNull
    public Set<Capability> getItems()
    {
        return Collections.emptySet();
    }
}
