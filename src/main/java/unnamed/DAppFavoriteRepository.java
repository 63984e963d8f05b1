package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourite DApps in the database. Failures are printed and reported as false, null or an
 * empty list.
 */
public class DAppFavoriteRepository {
    /**
     * Stays null when the DAO could not be opened in the constructor.
     */
    public Dao<DAppFavorite, Integer> dao;

    public DAppFavoriteRepository(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(DAppFavorite.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the favourite in front of the others (it gets the highest sort index); an existing row
     * for the same URL is replaced.
     */
    public boolean insert(DAppFavorite favorite) {
        try {
            // Removing any row with this URL first makes a repeated insert replace the favourite;
            // the delete result does not matter.
            deleteByUrl(favorite.getUrl());
            // The current time in milliseconds is larger than every earlier index, so
            // listFavorites shows this one first; two inserts in the same millisecond tie.
            favorite.sortIndex = System.currentTimeMillis();
            // create returns the number of rows inserted; exactly 1 means the row was stored.
            return dao.create(favorite) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteByUrl(String url) {
        try {
            DeleteBuilder<DAppFavorite, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("url", url);
            // True only when at least one row matched; false also on error.
            return deleteBuilder.delete() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public DAppFavorite findByUrl(String url) {
        try {
            return dao.queryBuilder().where().eq("url", url).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void update(DAppFavorite favorite) {
        try {
            // update finds the row by its id, so favorite should be a row read from this DAO.
            dao.update(favorite);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The favourites of one coin type, newest first.
     */
    public List<DAppFavorite> listFavorites(int coinType) {
        try {
            // Descending sortIndex puts the most recent insert first.
            return dao.queryBuilder().orderBy("sortIndex", false).where().eq("coinType", coinType).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
