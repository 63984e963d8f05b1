package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The user's favourite coins in the market. SQLExceptions are printed; the finders then return
 * null and add/remove return false.
 */
public class SymbolTracker {
    public Dao<QWMarketFavorite, Integer> dao;

    public SymbolTracker(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWMarketFavorite.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All favourites, most recently changed first; favourites changed together keep the order in
     * which they were saved.
     */
    public List<QWMarketFavorite> getFavorites() {
        try {
            return dao.queryBuilder().orderBy("modifyTime", false).orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public QWMarketFavorite get(String coinId) {
        try {
            // If a coin is stored more than once, only the first row is returned; null when none
            // is found.
            return dao.queryBuilder().where().eq("coinId", coinId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds a coin; false when it is already a favourite or the write fails.
     */
    public boolean add(QWMarketFavorite favorite) {
        try {
            if (get(favorite.getCoinId()) != null) {
                return false;
            }
            // create reports the number of rows inserted; anything other than 1 counts as failure.
            return dao.create(favorite) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes a coin; false when it was no favourite or the delete fails.
     */
    public boolean remove(String coinId) {
        try {
            DeleteBuilder<QWMarketFavorite, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("coinId", coinId);
            // Deletes every row for the coin; true when at least one row was removed.
            return deleteBuilder.delete() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the favourites in list order; an entry whose coin is already stored is skipped.
     */
    public void saveFavorites(List<QWMarketFavorite> list) {
        try {
            // The loop runs as one batch, and each get sees the rows created earlier in the same
            // batch.
            dao.callBatchTasks(() -> {
                for (QWMarketFavorite favorite : list) {
                    // A coin that appears twice in the list is saved only at its first occurrence.
                    if (get(favorite.getCoinId()) == null) {
                        dao.create(favorite);
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // There is no where clause, so this deletes every favourite.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
