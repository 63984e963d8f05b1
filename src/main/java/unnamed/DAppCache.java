/*
 * Reads and writes the cached DApp store list of one category. The constructor picks the
 * category's table with tableFor and gets that table's DAO from the shared DatabaseHelper. load,
 * clear and save then work on that one table, and load and clear only touch rows that match coin
 * type, localization and region together. getCachedApp does not use the instance's table: it
 * searches every category table by URL. SQL failures are printed and give an empty list, a skipped
 * table or no change.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWExChangeDApp;
import com.brilefen.wallet.api.db.table.QWFinanceDApp;
import com.brilefen.wallet.api.db.table.QWGameDApp;
import com.brilefen.wallet.api.db.table.QWHighRiskDApp;
import com.brilefen.wallet.api.db.table.QWHotDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesDApp;
import com.brilefen.wallet.api.db.table.QWUtilitiesTestNetDApp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached store list of one category, kept in that category's table. Rows are selected by
 * coin type, localization and region, in the server's order.
 */
public class DAppCache {
    /**
     * Search order for getCachedApp: the first table holding the URL wins, so a DApp cached both
     * under Hot and under another category is returned from the Hot table.
     */
    private static final Class<?>[] TABLES = {
            QWHotDApp.class, QWGameDApp.class, QWExChangeDApp.class, QWHighRiskDApp.class,
            QWFinanceDApp.class, QWUtilitiesDApp.class, QWUtilitiesTestNetDApp.class
    };

    /**
     * Null when daoFor could not get the DAO; load, clear and save all go through this field.
     */
    public Dao<QWDApp, Integer> dao;

    public DAppCache(Context context, int networkId, String category) {
        dao = daoFor(context, tableFor(networkId, category));
    }

    /**
     * The same category to table mapping as the list view model uses when it stores rows: unknown
     * categories are games, and QuarkChain utilities on network 255 have a table of their own.
     */
    public static Class<?> tableFor(int networkId, String category) {
        // String.valueOf turns a null category into the text "null", which matches no case and so
        // gets the game table instead of throwing.
        switch (String.valueOf(category)) {
            case "Hot":
                return QWHotDApp.class;
            case "Exchange":
                return QWExChangeDApp.class;
            case "High-risk":
                return QWHighRiskDApp.class;
            case "Finance":
                return QWFinanceDApp.class;
            case "Utility":
                // Example: networkId 99999999 with AppConfig.networkId 255 gives the test-net
                // table; the same category with AppConfig.networkId 1, or with networkId 1, gives
                // QWUtilitiesDApp.
                return networkId == 99999999 && AppConfig.networkId.intValue() == 255 ? QWUtilitiesTestNetDApp.class : QWUtilitiesDApp.class;
            default:
                return QWGameDApp.class;
        }
    }

    /**
     * The helper's DAO for the given class is used through the QWDApp DAO type with an unchecked
     * cast. On SQLException it returns null, and getCachedApp skips such a table.
     */
    @SuppressWarnings("unchecked")
    private static Dao<QWDApp, Integer> daoFor(Context context, Class<?> table) {
        try {
            return (Dao<QWDApp, Integer>) DatabaseHelper.getHelper(context).getDao(table);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorts ascending by sortOrder, and all three filters must match. An SQL error gives a new
     * empty list, not null.
     */
    public List<QWDApp> load(int networkId, String localization, String region) {
        try {
            return dao.queryBuilder().orderBy("sortOrder", true).where()
                    .eq("coinType", networkId).and().eq("localization", localization).and().eq("region", region)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Deletes only rows of this coin type, localization and region, so lists cached for other
     * regions or languages in the same table stay.
     */
    public void clear(int networkId, String localization, String region) {
        try {
            DeleteBuilder<QWDApp, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("coinType", networkId).and().eq("localization", localization).and().eq("region", region);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row on each call and does not check for an existing row with the same URL.
     */
    public void save(QWDApp dApp) {
        try {
            dao.create(dApp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first cached DApp with this URL in any category, or null.
     */
    public static QWDApp getCachedApp(Context context, String url) {
        // Gets a DAO for each table on every call. A table whose DAO is null is skipped, and a
        // query error moves on to the next table.
        for (Class<?> table : TABLES) {
            Dao<QWDApp, Integer> dao = daoFor(context, table);
            if (dao == null) {
                continue;
            }
            try {
                QWDApp dApp = dao.queryBuilder().where().eq("url", url).queryForFirst();
                if (dApp != null) {
                    return dApp;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
