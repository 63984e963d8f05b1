package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.market.table.QWNewsReadState;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Remembers which news items the user opened. SQLExceptions are printed; isRead then says false.
 */
public class NewsReadHelper {
    public Dao<QWNewsReadState, Integer> dao;

    public NewsReadHelper(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWNewsReadState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the item read; an item already marked keeps its row.
     */
    public void markRead(QWNewsReadState state) {
        if (state.newsId == null || isRead(state.newsId)) {
            return;
        }
        try {
            dao.create(state);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isRead(String newsId) {
        if (newsId == null) {
            return false;
        }
        try {
            return dao.queryBuilder().where().eq("newsId", newsId).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
