package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recently opened DApps in the database, newest first. Failures are printed and reported as
 * null or an empty list.
 */
public class RecentDAppRepository {
    /**
     * Left null if getDao throws; the methods below catch only SQLException.
     */
    public Dao<QWRecentDApp, Integer> dao;

    public RecentDAppRepository(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWRecentDApp.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWRecentDApp findByUrl(String url) {
        try {
            // Only the first match is returned; null when no DApp has this url or the query fails.
            return dao.queryBuilder().where().eq("url", url).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the DApp as opened now.
     */
    public void save(QWRecentDApp dApp) {
        try {
            // The time is set on the passed object first, so the caller sees it even if create
            // fails.
            dApp.setTime(System.currentTimeMillis());
            dao.create(dApp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(QWRecentDApp dApp) {
        try {
            dao.update(dApp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(QWRecentDApp dApp) {
        try {
            dao.delete(dApp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recent DApps of one coin type, newest first.
     */
    public List<QWRecentDApp> listRecent(int coinType) {
        try {
            // Sorted by time descending so the newest comes first; an empty list can also mean the
            // query failed.
            return dao.queryBuilder().orderBy("time", false).where().eq("coinType", coinType).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
