package unnamed;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilefen.wallet.api.db.table.QWDApp;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * DApp search and the hot searches, read from the store's LeanCloud classes.
 */
public class DAppRepository {
    private static final String CLASS_DAPP = "DAppS3";
    private static final String CLASS_HOT_SEARCH = "DAppHotSearch";
    private static final String HOT_COUNT = "hotCount";

    /**
     * Store DApps of the coin type whose name or URL contains the keyword, at most 20.
     */
    public Single<ArrayList<QWDApp>> searchDApps(Context context, String keyword, int coinType) {
        // fromCallable runs the blocking find only on subscription, on whatever scheduler the
        // caller chooses.
        return Single.fromCallable(() -> {
            AVQuery<AVObject> byName = new AVQuery<>(CLASS_DAPP);
            byName.whereContains("name", keyword);
            AVQuery<AVObject> byUrl = new AVQuery<>(CLASS_DAPP);
            byUrl.whereContains("URL", keyword);
            List<AVQuery<AVObject>> queries = new ArrayList<>();
            queries.add(byName);
            queries.add(byUrl);
            // or() matches either name or URL; the coinType filter and limit set afterwards apply
            // to the combined query.
            AVQuery<AVObject> query = AVQuery.or(queries);
            query.whereEqualTo("coinType", coinType);
            // At most 20 results in total, counting name and URL matches together.
            query.limit(20);
            return toDApps(query.find());
        });
    }

    /**
     * The hot searches of the coin type, most opened first. force is true when nothing is cached,
     * so the answer must come from the server rather than from LeanCloud's cache.
     */
    public Single<ArrayList<QWDApp>> fetchHotDApps(Context context, int coinType, boolean force) {
        return Single.fromCallable(() -> {
            AVQuery<AVObject> query = new AVQuery<>(CLASS_HOT_SEARCH);
            query.whereEqualTo("coinType", coinType);
            // Without force a failed network request can still be answered from LeanCloud's cache.
            query.setCachePolicy(force ? AVQuery.CachePolicy.NETWORK_ONLY : AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.orderByDescending(HOT_COUNT);
            // Only the ten highest counts are returned.
            query.limit(10);
            return toDApps(query.find());
        });
    }

    /**
     * Counts one more opening of the hot search with this object id.
     */
    public Single<Boolean> saveHotDApp(String objectId) {
        return Single.fromCallable(() -> {
            AVObject object = AVObject.createWithoutData(CLASS_HOT_SEARCH, objectId);
            // increment is applied on the server, so openings counted from several devices at once
            // all add up.
            object.increment(HOT_COUNT);
            // save blocks and throws on failure, which becomes the Single's error; true is
            // returned only after a save.
            object.save();
            return true;
        });
    }

    private static ArrayList<QWDApp> toDApps(List<AVObject> objects) {
        ArrayList<QWDApp> dApps = new ArrayList<>();
        // A null result gives an empty list, never null.
        if (objects == null) {
            return dApps;
        }
        for (AVObject object : objects) {
            QWDApp dApp = new QWDApp();
            // The object id is kept so saveHotDApp can count openings of this entry later.
            dApp.setObjectId(object.getObjectId());
            dApp.setUrl(object.getString("URL"));
            dApp.setName(object.getString("name"));
            dApp.setIconUrl(object.getString("iconURL"));
            dApp.setDescription(object.getString("description"));
            dApp.setLocalization(object.getString("localization"));
            dApp.setCoinType(object.getInt("coinType"));
            dApp.setRegion(object.getString("region"));
            dApps.add(dApp);
        }
        return dApps;
    }
}
