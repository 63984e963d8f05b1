package unnamed;

import android.content.Context;

/**
 * Provider type 2 of InfoCollector; keeps its record in "info_network".
 */
public class NetworkInfoProvider extends StoredInfoProvider {
    public NetworkInfoProvider(Context context) {
        super(context, "info_network");
    }
}
