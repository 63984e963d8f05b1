package unnamed;

import android.content.Context;

/**
 * Provider type 1 of InfoCollector; keeps its record in "info_system".
 */
public class SystemInfoProvider extends StoredInfoProvider {
    public SystemInfoProvider(Context context) {
        // Keep this file name; with another name, records already stored are no longer found.
        super(context, "info_system");
    }
}
