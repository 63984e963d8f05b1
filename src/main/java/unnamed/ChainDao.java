package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWChain;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * QuarkChain chain rows, one per chain id in hex ("0x0", "0x1", ...).
 */
public class ChainDao {
    public Dao<QWChain, Integer> dao;

    public ChainDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWChain.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWChain findByChain(String chain) {
        try {
            // Matches the stored text exactly, so "0x1" and "0x01" are different chains; gives
            // null when no row matches or the query fails.
            return dao.queryBuilder().where().eq("chain", chain).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void insert(QWChain chain) {
        try {
            dao.create(chain);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure there is a row for each chain id from 0 to count - 1; rows already there are
     * kept, so balances that point at them stay valid.
     */
    public void initChains(int count) {
        // A count of zero or less adds nothing.
        for (int i = 0; i < count; i++) {
            // Hex without padding: i = 10 gives "0xa", i = 16 gives "0x10".
            String chain = "0x" + Integer.toHexString(i);
            if (findByChain(chain) == null) {
                insert(new QWChain(chain));
            }
        }
    }
}
