package unnamed;

import android.content.Context;

/**
 * Provider type 4 of InfoCollector; keeps its record in "info_device".
 */
public class DeviceInfoProvider extends StoredInfoProvider {
    public DeviceInfoProvider(Context context) {
        // Every DeviceInfoProvider passes this same store name.
        super(context, "info_device");
    }
}
