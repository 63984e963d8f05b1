package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.market.table.QWFlash;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Cache of the first page of flash news. SQLExceptions are printed; getFlashes then returns null.
 */
public class FlashDao {
    public Dao<QWFlash, Integer> dao;

    public FlashDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWFlash.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached flashes with the given list.
     */
    public void saveFlashes(List<QWFlash> list) {
        try {
            // One batch task with the delete first, so afterwards the table holds only this list.
            dao.callBatchTasks(() -> {
                dao.deleteBuilder().delete();
                for (QWFlash flash : list) {
                    try {
                        dao.create(flash);
                    } catch (SQLException e) {
                        // an item without id, or repeated in the list, is left out
                        e.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached flashes, newest first.
     */
    public List<QWFlash> getFlashes() {
        try {
            // false means descending, so the latest createTime comes first.
            return dao.queryBuilder().orderBy("createTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
