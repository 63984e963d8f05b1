package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects information through the registered providers.
 */
public final class InfoCollector {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    public static InfoCollector instance    = null;
    public Map<Integer, InfoProvider> providers = null;
    public Context appContext = null;

    /**
     * Get the shared InfoCollector instance.
     *
     * @param context Context
     * @return InfoCollector instance
     */
    public synchronized static InfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new InfoCollector(context);
        }
        return instance;
    }

    public InfoCollector(Context context) {
        // Keeps the application context so the collector does not hold on to an Activity.
        appContext = context.getApplicationContext();
        // Keys 1, 2 and 4 are the provider types tried in order by defaultInfo.
        providers = new HashMap<>(3);
        providers.put(1, new SystemInfoProvider(context));
        providers.put(2, new NetworkInfoProvider(context));
        providers.put(4, new DeviceInfoProvider(context));
    }

    /**
     * Stores the given info in an entity and hands it to every provider.
     */
    public final void collectInfo(String qid) {
        // Starts from the first valid entity any provider reports, or a new empty one.
        InfoEntity defaultEntity = defaultInfo();

        defaultEntity.info = qid;
        // The app version and device id are filled in only when the entity has no value yet, so
        // existing values are kept.
        if (InfoUtils.isEmpty(defaultEntity.appVersion)) {
            defaultEntity.appVersion = InfoUtils.getAppVersion(appContext);
        }
        if (InfoUtils.isEmpty(defaultEntity.deviceId)) {
            defaultEntity.deviceId = InfoUtils.getDeviceId(appContext);
        }
        defaultEntity.timestamp = System.currentTimeMillis();

        // HashMap iteration order is not guaranteed, so providers must not depend on the order
        // they are called in.
        for (Map.Entry<Integer, InfoProvider> entry : providers.entrySet()) {
            entry.getValue().collect(defaultEntity);
        }
    }


    public final InfoEntity firstValidInfo(List<Integer> from) {
        // A size is never negative, so this test always passes.
        if (from.size() >= 0) {
            for (Integer type : from) {
                final InfoProvider provider = providers.get(type);

                if (provider != null) {
                    final InfoEntity status = provider.current();

                    if (status != null && InfoUtils.isValid(status.info)) {
                        return status;
                    }
                }
            }
        }

        // Never returns null. With no valid entity an empty one is returned.
        return new InfoEntity();
    }

    public final InfoEntity defaultInfo() {
        List<Integer> from = new ArrayList<>(Arrays.asList(1, 2, 4));
        return firstValidInfo(from);
    }
}
