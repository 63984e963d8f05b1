package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The push notifications the app received. SQLExceptions are printed; countUnread then says 0.
 */
public class NotifyLoader {
    public Dao<QWNotify, Integer> dao;

    public NotifyLoader(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWNotify.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the notification; one already stored under the same key is replaced, keeping its row.
     */
    public void save(QWNotify notify) {
        try {
            // Looking up the stored row by its "key" column first makes a repeated notification
            // overwrite that row instead of adding a second one.
            QWNotify stored = dao.queryBuilder().where().eq("key", notify.getKey()).queryForFirst();
            if (stored != null) {
                // Copying the stored id is what makes update target the existing row.
                notify.id = stored.id;
                dao.update(notify);
            } else {
                dao.create(notify);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public long countUnread() {
        try {
            // Counts rows whose readState is false; a SQLException gives 0, the same as nothing
            // unread.
            return dao.queryBuilder().where().eq("readState", false).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
