package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.market.table.QWNews;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Cache of the news list. Cloud news carry tag 0, RSS news tags 1 to 3; each source's cache is
 * replaced on its own. SQLExceptions are printed; getNews then returns null.
 */
public class NewsDao {
    public Dao<QWNews, Integer> dao;

    public NewsDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWNews.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached news of one source (cloud or RSS) with the given list.
     */
    public void saveNews(boolean cloud, List<QWNews> list) {
        try {
            dao.callBatchTasks(() -> {
                DeleteBuilder<QWNews, Integer> deleteBuilder = dao.deleteBuilder();
                sourceFilter(deleteBuilder.where(), cloud);
                deleteBuilder.delete();
                for (QWNews news : list) {
                    try {
                        QWNews stored = dao.queryBuilder().where().eq("newsId", news.getNewsId()).queryForFirst();
                        if (stored != null) {
                            dao.delete(stored);
                        }
                        dao.create(news);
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
     * The cached news of one source, newest first.
     */
    public List<QWNews> getNews(boolean cloud) {
        try {
            Where<QWNews, Integer> where = dao.queryBuilder().orderBy("publishTime", false).where();
            sourceFilter(where, cloud);
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void sourceFilter(Where<QWNews, Integer> where, boolean cloud) throws SQLException {
        if (cloud) {
            where.eq("tag", 0);
        } else {
            where.ne("tag", 0);
        }
    }
}
