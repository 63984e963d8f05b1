package unnamed;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Supplies a set of capabilities.
 */
public interface SetSupplier {
    /**
     * Must return a set, never null. It is empty when there are no capabilities.
     */
    @NonNull
    Set<Capability> getItems();
}
