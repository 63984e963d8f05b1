package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The last wealth product list fetched from the server, kept in the database so the store can
 * show it at once and while offline. Failures are printed; reads then give an empty list.
 */
public class WealthCache {
    public Dao<QWWealth, Integer> dao;

    public WealthCache(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWWealth.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The cached products in the server's order. */
    public List<QWWealth> getCachedList() {
        try {
            // Ascending by the order column, so the lowest position the server gave shows first.
            return dao.queryBuilder().orderBy("order", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // An empty list, not null, so callers can iterate without a check.
            return new ArrayList<>();
        }
    }

    public void clear() {
        try {
            // No where clause, so every cached row is deleted.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(List<QWWealth> wealthList) {
        try {
            // Only inserts. Call clear first to replace the list, or the old rows stay beside the
            // new ones.
            dao.create(wealthList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
