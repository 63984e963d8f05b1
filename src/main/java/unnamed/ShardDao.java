package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWShard;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * QuarkChain shard rows, one per shard id in hex ("0x0", "0x1", ...).
 */
public class ShardDao {
    public Dao<QWShard, Integer> dao;

    public ShardDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWShard.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWShard findByShard(String shard) {
        try {
            // Returns the first row with that shard id. It returns null both when there is none
            // and when the query fails.
            return dao.queryBuilder().where().eq("shard", shard).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void insert(QWShard shard) {
        try {
            dao.create(shard);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure there is a row for each shard id from 0 to count - 1; rows already there are
     * kept, so balances that point at them stay valid.
     */
    public void initShards(int count) {
        for (int i = 0; i < count; i++) {
            // Ids are lower-case hex without padding, e.g. 10 gives "0xa". Lookups must use the
            // same form. A count of 0 or less adds nothing.
            String shard = "0x" + Integer.toHexString(i);
            if (findByShard(shard) == null) {
                insert(new QWShard(shard));
            }
        }
    }
}
